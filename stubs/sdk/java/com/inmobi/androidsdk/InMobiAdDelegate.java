// Stand-in for the legacy InMobi SDK's delegate (com.inmobi.androidsdk): request settings and results.
package com.inmobi.androidsdk;

import android.location.Location;

import com.inmobi.androidsdk.impl.InMobiAdView;

import java.util.Date;

/**
 * The two callbacks report results, and the other methods supply request settings.
 */
public interface InMobiAdDelegate {
	void adRequestCompleted(InMobiAdView view);

	void adRequestFailed(InMobiAdView view);

	int age();

	String areaCode();

	Location currentLocation();

	Date dateOfBirth();

	EducationType education();

	EthnicityType ethnicity();

	GenderType gender();

	int income();

	String interests();

	boolean isLocationInquiryAllowed();

	boolean isPublisherProvidingLocation();

	String keywords();

	String postalCode();

	String searchString();

	String siteId();

	boolean testMode();
}
