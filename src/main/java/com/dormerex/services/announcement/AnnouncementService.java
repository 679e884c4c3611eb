package com.dormerex.services.announcement;

import com.dormerex.model.Announcement;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.List;

/**
 * The service client interface to manage in-game announcements.
 * 
 */
@SdkExportModules(value = SdkModule.None)
public interface AnnouncementService {

	/**
	 * The service version.
	 */
	static final String SERVICE_VERSION_1 = "v1";
	/**
	 * Alias over the numbered constant. The client constructor passes it to its superclass, so
	 * repointing it changes the version of every announcement request.
	 */
	static final String SERVICE_VERSION = SERVICE_VERSION_1;
	
	/**
	 * The resource type of the announcement.
	 */
	static final String API_PATH_ACHIEVEMENT = "announcements";

	/**
	 * Retrieves the list of announcements for the given game.
	 * 
	 * @param packageName
	 *            Android application ID.
	 * @param lastModified
	 *            Returns only announcements modified after this value.
	 * @return The list of announcements associated with the given game.
	 */
	List<Announcement> getAnnouncements(String packageName, long lastModified);

}
