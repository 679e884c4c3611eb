/*
 * Wraps a link URL in a clickable text span. A click goes to the UrlPerformer if one is set, and
 * otherwise falls back to the standard URLSpan behaviour.
 */
package com.dormerex.services.tapler;

import android.os.Parcel;
import android.text.style.URLSpan;
import android.view.View;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class BaseURLSpan extends URLSpan {

    /**
     * Stays null unless it is passed to the two-argument constructor or to setUrlPerformer.
     */
    private UrlPerformer mUrlPerformer;

    public BaseURLSpan(String url) {
        super(url);
    }

    public BaseURLSpan(String url, UrlPerformer urlPerformer) {
        super(url);
        mUrlPerformer = urlPerformer;
    }

    /**
     * Only the URL is read back from the Parcel, so clicks use the default behaviour until a
     * performer is set.
     */
    public BaseURLSpan(Parcel src) {
        super(src);
    }

    @Override
    public void onClick(View widget) {
        if (null != mUrlPerformer) {
            mUrlPerformer.performOnClick(widget, getURL());
        } else {
            super.onClick(widget);
        }
    }

    /**
     * Set UrlPerformer
     * 
     * @param urlPerformer performer handling clicks, or null for the default behaviour
     */
    public void setUrlPerformer(UrlPerformer urlPerformer) {
        mUrlPerformer = urlPerformer;
    }
}
