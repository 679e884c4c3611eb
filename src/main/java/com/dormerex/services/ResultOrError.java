package com.dormerex.services;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * The result of a call, or the error it ended with. A Throwable is kept as a WebServiceError.
 */
@SdkExportModules(SdkModule.None)
public class ResultOrError<T> {

    private final T mResult;
    private final WebServiceError mError;

    public ResultOrError(T result) {
        mResult = result;
        mError = null;
    }

    public ResultOrError(WebServiceError error) {
        mResult = null;
        mError = error;
    }

    public ResultOrError(Throwable error) {
        this(error instanceof WebServiceError ? (WebServiceError) error : new WebServiceError(error));
    }

    public boolean isSuccess() {
        return mError == null;
    }

    public T getResult() {
        return mResult;
    }

    public WebServiceError getError() {
        return mError;
    }
}
