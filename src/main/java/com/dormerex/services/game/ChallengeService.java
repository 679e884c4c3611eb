package com.dormerex.services.game;

import com.dormerex.model.Challenge;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.ResultOrError;

import java.util.List;

/**
 * The service client interface to manage user challenges.
 * 
 */
@SdkExportModules(value = SdkModule.Challenge)
public interface ChallengeService {

	/**
	 * Sort order of challenges by creation time.
	 */
	static final String SORT_ORDER_CREATE_TIME = "createTime";
	/**
	 * Sort order of challenges by ranking.
	 */
	static final String SORT_ORDER_RANKING = "ranking";
	/**
	 * Sort order of challenges by amount of stake.
	 */
	static final String SORT_ORDER_STAKE = "stake";

	/**
	 * The resource type of the challenge.
	 */
	static final String API_PATH_CHALLENGE = "challenges";

	/**
	 * Sub-resource of the challenge.
	 */
	static final String PATH_RESULT = "result";
	/**
	 * Sub-resource of the challenge.
	 */
	static final String PATH_HISTORY = "history";

	/**
	 * Update action of the challenge.
	 */
	static final String ACTION_UPDATE = "update";
	/**
	 * Accept action of the challenge. The challengee accepts the challenge from
	 * the challenger.
	 */
	static final String ACTION_ACCEPT = "accept";
	/**
	 * Decline action of the challenge. The challengee declines the challenge
	 * from the challenger.
	 */
	static final String ACTION_DECLINE = "decline";
	/**
	 * Cancel action of the challenge. The challenger cancels the challenge.
	 */
	static final String ACTION_CANCEL = "cancel";
	/**
	 * Delete expired challenges.
	 */
	static final String ACTION_DELETE_EXPIRED = "deleteExpired";

	/**
	 * The service version.
	 */
	static final String SERVICE_VERSION_1 = "v1";
	/**
	 * Alias over the numbered constant. Code that reads SERVICE_VERSION follows a repoint, while
	 * references to SERVICE_VERSION_1 keep "v1".
	 */
	static final String SERVICE_VERSION = SERVICE_VERSION_1;

	/**
	 * Retrieves the list of challenges.
	 * 
	 * @param applicationKey
	 *            The application ID.
	 * @param sortOrder
	 *            Sorting order of the result.
	 * @param sortDirection
	 *            Sorting direction.
	 * @param offset
	 *            Offset of returned result.
	 * @param limit
	 *            Maximum number of results.
	 * @return List of challenges.
	 */
	List<Challenge> getChallenges(String applicationKey, String sortOrder, String sortDirection, int offset, int limit);

	/**
	 * Retrieves the list of user challenges.
	 * 
	 * @param applicationKey
	 *            The application ID.
	 * @param sortOrder
	 *            Sorting order of the result.
	 * @param user
	 *            The user whose challenges are being retrieved.
	 * @param offset
	 *            Offset of returned result.
	 * @param limit
	 *            Maximum number of results.
	 * @return List of user challenges.
	 */
	List<Challenge> getUserChallenges(String applicationKey, String sortOrder, TaplerOwner user, int offset, int limit);

	/**
	 * Retrieves the history of user challenges.
	 * 
	 * @param applicationKey
	 *            The application ID.
	 * @param sortOrder
	 *            Sorting order of the result.
	 * @param challenger
	 *            The user whose challenge history is being retrieved.
	 * @param offset
	 *            Offset of returned result.
	 * @param limit
	 *            Maximum number of results.
	 * @return List of user challenges.
	 */
	List<Challenge> getUserChallengeHistory(String applicationKey, String sortOrder, TaplerOwner challenger,
			int offset, int limit);

	/**
	 * Creates a new challenge.
	 * 
	 * @param applicationKey
	 *            The application ID.
	 * @param challengeType
	 *            The type of the challenge.
	 * @param challenger
	 *            The tapler who sends the challenge.
	 * @param message
	 *            The message sent from the challenger.
	 * @param description
	 *            The description of the challenge.
	 * @param stake
	 *            The amount put as the stake.
	 * @param scoreToBeat
	 *            The score the opponent has to beat.
	 * @param opponent
	 *            The challenged user.
	 * @return The created challenge or an error.
	 */
	ResultOrError<Challenge> createChallenge(String applicationKey, int challengeType, TaplerOwner challenger,
			String message, String description, int stake, GameRankingItem scoreToBeat, TaplerUser opponent);

	/**
	 * Updates the existing challenge.
	 * 
	 * @param applicationKey
	 *            The application ID.
	 * @param challengeId
	 *            The ID of the challenge to update.
	 * @param challengeType
	 *            The type of the challenge.
	 * @param challenger
	 *            The tapler who sent the challenge.
	 * @param message
	 *            The message sent from the challenger.
	 * @param description
	 *            The description of the challenge.
	 * @param stake
	 *            The amount put as the stake.
	 * @param opponent
	 *            The challenged user.
	 * @return The updated challenge or an error.
	 */
	ResultOrError<Challenge> updateChallenge(String applicationKey, String challengeId, int challengeType,
			TaplerOwner challenger, String message, String description, int stake, TaplerUser opponent);

	/**
	 * Accepts a challenge from the challenger.
	 * 
	 * @param challenge
	 *            The challenge that is being accepted.
	 * @param opponent
	 *            The tapler accepting the challenge.
	 * @param scoreToBeat
	 *            The score to beat.
	 * @return The accepted challenge or an error.
	 */
	ResultOrError<Challenge> acceptChallenge(Challenge challenge, TaplerOwner opponent, GameRankingItem scoreToBeat);

	/**
	 * Submit a result to the challenger.
	 * 
	 * @param challenge
	 *            The challenge the result belongs to.
	 * @param opponent
	 *            The tapler submitting the result.
	 * @param myScore
	 *            The score the user achieved during the challenge.
	 * @param data
	 *            The ranking data of the result.
	 * @return Result of the challenge.
	 */
	ResultOrError<Challenge> submitChallengeResult(Challenge challenge, TaplerOwner opponent, int myScore,
			GameRankingItem data);

	/**
	 * Declines an active challenge. 
	 * 
	 * @param challenge
	 *            The Challenge to decline.
	 * @return The Challenge after the operation, to indicate if the operation
	 *         was successful.
	 */
	ResultOrError<Challenge> declineChallenge(Challenge challenge, TaplerOwner taplerOwner);

	/**
	 * Cancel a challenge that has just been sent.
	 * 
	 * @param challenge
	 *            The Challenge to cancel.
	 * @return The Challenge after the operation, to indicate if the operation
	 *         was successful.
	 */
	ResultOrError<Challenge> cancelChallenge(Challenge challenge, TaplerOwner taplerOwner);
	
	/**
	 * Deletes an expired challenge.
	 * 
	 * @param challenge
	 *            The expired Challenge to delete.
	 * @param taplerOwner
	 *            The tapler deleting the challenge.
	 * @return The Challenge after the operation or an error.
	 */
	ResultOrError<Challenge> deleteExpiredChallenge(Challenge challenge, TaplerOwner taplerOwner);
}
