/* Stand-in for the Vungle SDK's VungleException: an error code with a readable message. Codes used
 * by the stand-in: 1 invalid app id, 2 not initialized, 3 invalid placement id, 4 no ad loaded. */
package com.vungle.warren.error;

public class VungleException extends Exception {
    private final int mCode;

    public VungleException(int code) {
        mCode = code;
    }

    @Override
    public String getLocalizedMessage() {
        switch (mCode) {
            case 1: return "Code 1: invalid app id";
            case 2: return "Code 2: Vungle is not initialized";
            case 3: return "Code 3: invalid placement id";
            case 4: return "Code 4: no ad loaded for this placement";
            default: return "Code " + mCode + ": unknown error";
        }
    }
}
