package com.dormerex.services;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Why a web service call failed: the HTTP status the server answered, or NO_RESPONSE with the
 * cause when no answer came (or the call was refused before it was sent).
 */
@SdkExportModules(SdkModule.None)
public class WebServiceError extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int NO_RESPONSE = -1;

    private final int mErrorCode;

    public WebServiceError(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public WebServiceError(Throwable cause) {
        super(cause);
        mErrorCode = NO_RESPONSE;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "WebServiceError " + mErrorCode + ": " + getMessage();
    }
}
