/* Stand-in for the User Messaging Platform SDK's FormError: an error code and message. */
package com.google.android.ump;

public final class FormError {
    private final int mCode;
    private final String mMessage;

    FormError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "FormError{code=" + mCode + ", message=" + mMessage + "}";
    }
}
