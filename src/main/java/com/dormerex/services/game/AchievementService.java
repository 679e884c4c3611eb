package com.dormerex.services.game;

import com.dormerex.model.Achievement;
import com.dormerex.model.TaplerAchievement;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.List;

/**
 * The service client interface to manage user achievements.
 * 
 */
@SdkExportModules(value = SdkModule.Achievement)
public interface AchievementService {

	/**
	 * The service version.
	 */
	static final String SERVICE_VERSION_1 = "v1";
	/**
	 * Alias passed by AchievementServiceClient's constructor to its superclass. Every achievement
	 * request uses it, so repointing it moves all three calls at once. SERVICE_VERSION_1 keeps
	 * "v1" for code that names it directly.
	 */
	static final String SERVICE_VERSION = SERVICE_VERSION_1;
	
	/**
	 * The resource type of the achievement.
	 */
	static final String API_PATH_ACHIEVEMENT = "achievements";

	/**
	 * Retrieves the user's list of achievements for the given game.
	 * 
	 * @return The list of user achievements.
	 */
	List<TaplerAchievement> getUserAchievements(String packageName, TaplerUser user);

	/**
	 * Retrieves the list of achievements for the given game.
	 * 
	 * @param packageName
	 *            Achievements are associated with this game.
	 * @param lastModified
	 *            Returns only achievements modified after this value.
	 * @return List of achievements associated with the given game.
	 */
	List<Achievement> getAchievements(String packageName, long lastModified);

	/**
	 * Updates the achievements of the given user. Only achievements that are
	 * not yet received need to be put in the {@code earnedAchievements}
	 * collection.
	 * 
	 * @param packageName
	 *            Android application ID.
	 * @param tapler
	 *            {@link TaplerOwner} of the achievements.
	 * @param earnedAchievements
	 *            The newly earned achievements.
	 * @return {@code true} if the update was successful.
	 */
	boolean updateUserAchievements(String packageName, TaplerOwner tapler, List<TaplerAchievement> earnedAchievements);
}
