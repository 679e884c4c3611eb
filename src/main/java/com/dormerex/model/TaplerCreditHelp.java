/*
 * Keeps credit help content in two synced forms, mText as HTML source and mContent as displayable
 * text, plus an update time.
 */
package com.dormerex.model;

import android.text.Html;
import android.text.Spanned;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.Serializable;

@SdkExportModules(SdkModule.None)
public class TaplerCreditHelp implements Serializable {
    private static final long serialVersionUID = 1897456962840232672L;

    private CharSequence mContent;
    private long mUpdateTime;
    private String mText;
    
    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.mUpdateTime = updateTime;
    }

    public CharSequence getContent() {
        return mContent;
    }
    
    public String getText(){
        return mText;
    }

    /**
     * Parses the HTML into styled text and sets both fields together, so getText and getContent
     * agree.
     */
    public void setText(String text) {
        this.mContent = Html.fromHtml(text);
        this.mText = text;
    }

    /**
     * Content must not be null. Styled text is converted back to HTML, so mText then holds
     * generated markup rather than any string passed earlier to setText; plain text is stored as
     * it is.
     */
    public void setContent(CharSequence mContent) {
    	if(mContent instanceof Spanned){
    		this.mText = Html.toHtml((Spanned)mContent);
    	}else{
    		this.mText = mContent.toString();
    	}
        this.mContent = mContent;
    }

    @Override
    public String toString() {
        // String.valueOf turns a null content into the text "null" instead of throwing.
        return String.valueOf(mContent);
    }
}
