/* Stand-in for the old Facebook SDK's FacebookError: an error answered by Facebook. Never raised here, as no Facebook service answers. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	FacebookError(String message) {
		super(message);
	}
}
