/* Stand-in for the old Facebook SDK's DialogError: a failure of the login dialog. Never raised here, as no dialog is shown. */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	DialogError(String message) {
		super(message);
	}
}
