package com.dormerex.services;

import android.net.Uri;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Builds a request URL from a client's base URL: path pieces are joined with single slashes (a '/'
 * inside a piece stays a separator), query values are percent-encoded, and null paths and null
 * query values are skipped. Equal calls give equal URLs.
 */
@SdkExportModules(SdkModule.None)
public class WebServiceUrlBuilder {

    private final StringBuilder mPath;
    private final StringBuilder mQuery = new StringBuilder();

    public WebServiceUrlBuilder(String baseUrl) {
        mPath = new StringBuilder(baseUrl);
    }

    public WebServiceUrlBuilder appendPath(String path) {
        if (path != null && path.length() > 0) {
            boolean slash = mPath.length() > 0 && mPath.charAt(mPath.length() - 1) == '/';
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (!slash) {
                mPath.append('/');
            }
            mPath.append(Uri.encode(path, "/"));
        }
        return this;
    }

    public WebServiceUrlBuilder addQuery(String name, Object value) {
        if (value != null) {
            mQuery.append(mQuery.length() == 0 ? '?' : '&')
                    .append(Uri.encode(name)).append('=').append(Uri.encode(String.valueOf(value)));
        }
        return this;
    }

    public String build() {
        return mPath.toString() + mQuery;
    }
}
