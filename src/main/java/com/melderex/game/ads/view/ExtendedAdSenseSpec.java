/*
 * Extends the AdSense request spec with three optional values, user country, user city and page
 * contents, which generateParameters appends to the base parameters. The setters return this so
 * they can be chained, as initAdSense does with setContents.
 */
package com.melderex.game.ads.view;

import android.content.Context;

import com.google.ads.AdSenseSpec;
import com.google.ads.AdSpec;

import java.util.ArrayList;
import java.util.List;

public class ExtendedAdSenseSpec extends AdSenseSpec {
    private String userCountry;
    private String userCity;
    private String contents;

    public ExtendedAdSenseSpec(String clientId) {
        super(clientId);
    }
    
    @Override
    public java.util.List generateParameters(Context context) {
        // Works on a copy of the base list, so that list is not modified. Each extra parameter is
        // added only when non-null, after all base ones; an empty string is still added.
        List parentParams = super.generateParameters(context);
        List params = new ArrayList(parentParams);
        if (userCountry != null) {
            params.add(new AdSpec.Parameter("gl", userCountry));
        }
        if (userCity != null) {
            params.add(new AdSpec.Parameter("gcs", userCity));
        }
        
        if (contents != null) {
        	params.add(new AdSpec.Parameter("contents", contents));
        }
        return params;
    }
    
    public String getUserCity() {
        return userCity;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public ExtendedAdSenseSpec setContents(String contents) {
    	this.contents = contents;
        return this;
    }

    
    public ExtendedAdSenseSpec setUserCity(String userCity) {
        this.userCity = userCity;
        return this;
    }

    public ExtendedAdSenseSpec setUserCountry(String userCountry) {
        this.userCountry = userCountry;
        return this;
    }
}
