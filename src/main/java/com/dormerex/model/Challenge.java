package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.Log;
import com.dormerex.util.SecurityUtil;

import java.text.SimpleDateFormat;

/**
 * A challenge sent from a creator to a receiver on a game.
 */
@SdkExportModules(SdkModule.Challenge)
public class Challenge {
    private final String TAG = Challenge.class.getSimpleName();

    /**
     * Result of this challenge is unknown, the challenge is not completed yet.
     */
    public final static int RESULT_UNKNOWN = 0;
    /**
     * Receiver won. Same value as {@link #RESULT_CREATOR_LOSE}.
     */
    public final static int RESULT_RECEIVER_WIN = 1;
    /**
     * Creator lost. Same value as {@link #RESULT_RECEIVER_WIN}.
     */
    public final static int RESULT_CREATOR_LOSE = 1;
    /**
     * Draw, nobody won.
     */
    public final static int RESULT_DRAW = 2;
    /**
     * Creator won. Same value as {@link #RESULT_RECEIVER_LOSE}.
     */
    public final static int RESULT_CREATOR_WIN = 3;
    /**
     * Receiver lost. Same value as {@link #RESULT_CREATOR_WIN}.
     */
    public final static int RESULT_RECEIVER_LOSE = RESULT_CREATOR_WIN;

    public static final SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss,MM/dd/yyyy");
    /**
     * Id of challenge.
     */
    private String mChallengeId;

    /**
     * Create time of challenge, in milliseconds.
     */
    private long mCreateTime;

    /**
     * Last modified time of challenge, in milliseconds.
     */
    private long mLastModified;
    /**
     * Game square, where this challenge exists.
     */
    private String mSquareId;

    /**
     * User who created this challenge.
     */
    private TaplerUser mCreator;

    /**
     * User who receives this challenge.
     */
    private TaplerUser mReceiver;

    /**
     * Package name of the game that the challenge is created on.
     */
    private String mPackageName;

    /**
     * Version code of the game that the challenge is created on.
     */
    private int mVersionCode;

    /**
     * Shout out message that the creator sends to the receiver.
     */
    private String mShout;

    /**
     * Stake of this challenge.
     */
    private int mStake;

    /**
     * Score of the creator when the challenge was created.
     */
    private GameRankingItem mCreatorScore;

    /**
     * Current challenge status.
     */
    private ChallengeStatus mStatus;

    /**
     * When the receiver accepted or declined this challenge, in milliseconds.
     */
    private long mAcceptOrDeclineTime;

    /**
     * After this time, the receiver cannot accept the challenge, in
     * milliseconds.
     */
    private long mAcceptDeadline;

    /**
     * When the challenge was completed, in milliseconds.
     */
    private long mCompleteTime;

    /**
     * After this time, the challenge would be expired, in milliseconds.
     */
    private long mCompleteDeadline;

    /**
     * Score that the receiver made when playing this challenge.
     */
    private GameRankingItem mReceiverScore;

    /**
     * Result of the challenge, one of the RESULT_* values.
     */
    private int mResult;

    /**
     * Get square id where this challenge was created.
     * 
     * @return square Id where this challenge was created.
     */
    public final String getSquareId() {
        return mSquareId;
    }

    /**
     * Set square id, where this challenge was created.
     * 
     * @param squareId
     */
    public final void setSquareId(String squareId) {
        this.mSquareId = squareId;
    }

    /**
     * Get game package name that this challenge was created for.
     * 
     * @return package name of game that challenge was created.
     */
    public final String getPackageName() {
        return mPackageName;
    }

    /**
     * Get game version code that this challenge was created.
     * 
     * @return version code of game which challenge was created.
     */
    public final int getVersionCode() {
        return mVersionCode;
    }

    /**
     * Set package name of game, where this challenge was created.
     * 
     * @param packageName
     */
    public final void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    /**
     * Set version code of game, where this challenge was created.
     * 
     * @param versionCode
     */
    public final void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }

    /**
     * Get challenge Id.
     * 
     * @return challenge Id of this challenge.
     */
    public final String getChallengeId() {
        return mChallengeId;
    }

    /**
     * Set challenge Id of challenge
     * 
     * @param challengeId
     */
    public final void setChallengeId(String challengeId) {
        this.mChallengeId = challengeId;
    }

    /**
     * Get shout message from challenge creator.
     * 
     * @return shout message from creator.
     */
    public final String getShout() {
        return mShout;
    }

    /**
     * Set shout message to challenge.
     * 
     * @param shout
     */
    public final void setShout(String shout) {
        this.mShout = shout;
    }

    /**
     * Get the stake value of this challenge.
     * 
     * @return stake value of this challenge.
     */
    public final int getStake() {
        return mStake;
    }

    /**
     * Set challenge stake.
     * 
     * @param stake
     */
    public final void setStake(int stake) {
        this.mStake = stake;
    }

    /**
     * Score that the creator had when sending the challenge
     * 
     * @return score that creator has in time of creating challenge
     */
    public final GameRankingItem getCreatorScore() {
        return mCreatorScore;
    }

    /**
     * Set score of creator.
     * 
     * @param creatorRank
     */
    public final void setCreatorScore(GameRankingItem creatorRank) {
        this.mCreatorScore = creatorRank;
    }

    /**
     * Get current challenge status.
     * 
     * @return
     */
    public final ChallengeStatus getStatus() {
        return mStatus;
    }

    /**
     * Set current status of challenge.
     * 
     * @param status
     */
    public final void setStatus(ChallengeStatus status) {
        this.mStatus = status;
    }

    /**
     * Get the time that the receiver accepted or declined this challenge, in
     * milliseconds.
     * 
     * @return
     */
    public final long getAcceptOrDeclineTime() {
        return mAcceptOrDeclineTime;
    }

    /**
     * Set the time that the receiver accepted or declined this challenge, in
     * milliseconds.
     * 
     * @param acceptOrDeclineTime time in milliseconds
     */
    public final void setAcceptOrDeclineTime(long acceptOrDeclineTime) {
        this.mAcceptOrDeclineTime = acceptOrDeclineTime;
    }

    /**
     * Get deadline time to accept the challenge.
     * 
     * @return last time in milliseconds that user could accept challenge.
     */
    public final long getAcceptDeadline() {
        return mAcceptDeadline;
    }

    /**
     * Set deadline time to accept challenge.
     * 
     * @param acceptDeadline time in milliseconds
     */
    public final void setAcceptDeadline(long acceptDeadline) {
        this.mAcceptDeadline = acceptDeadline;
    }

    /**
     * Get the time the challenge was completed.
     * 
     * @return time, in milliseconds
     */
    public final long getCompleteTime() {
        return mCompleteTime;
    }

    public final void setCompleteTime(long completeTime) {
        this.mCompleteTime = completeTime;
    }

    public final long getCompleteDeadline() {
        return mCompleteDeadline;
    }

    public final void setCompleteDeadline(long completeDeadline) {
        this.mCompleteDeadline = completeDeadline;
    }

    public final TaplerUser getCreator() {
        return mCreator;
    }

    public final void setCreator(TaplerUser creator) {
        this.mCreator = creator;
    }

    public final TaplerUser getReceiver() {
        return mReceiver;
    }

    public final void setReceiver(TaplerUser receiver) {
        this.mReceiver = receiver;
    }

    /**
     * Get score that the receiver made when playing this challenge.
     * 
     * @return receive score
     */
    public final GameRankingItem getReceiverScore() {
        return mReceiverScore;
    }

    /**
     * Set score of challenge receiver.
     * 
     * @param receiverRank receiver score
     */
    public final void setReceiverScore(GameRankingItem receiverRank) {
        this.mReceiverScore = receiverRank;
    }

    /**
     * Challenge create time.
     * 
     * @return value in milliseconds
     */
    public final long getCreateTime() {
        return mCreateTime;
    }

    /**
     * Get last modified time.
     * 
     * @return value in milliseconds
     */
    public final long getLastModified() {
        return mLastModified;
    }

    /**
     * Set the time that the challenge was created.
     * 
     * @param createTime value in milliseconds
     */
    public final void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    /**
     * Set the time that the challenge was last modified.
     * 
     * @param lastModified value in milliseconds
     */
    public final void setLastModified(long lastModified) {
        this.mLastModified = lastModified;
    }

    /**
     * Get result of the challenge.
     * 
     * @return one of the RESULT_* values
     */
    public final int getResult() {
        return mResult;
    }

    /**
     * Set result of the challenge.
     * 
     * @param result
     */
    public final void setResult(int result) {
        this.mResult = result;
    }

    /**
     * Calculate the checksum value to send to server. The checksum is a MD5
     * string:
     * CALCULATE_CHECKSUM_STRING="<ChallengeID><ReceiverId><Score><ApiSecret><ScoreData><Result><LastModified>"
     * checksum = MD5(CALCULATE_CHECKSUM_STRING)
     * 
     * @param apiSecret The secret key of the client application
     * @param score The score to challenge user.
     * @return The string checksum need to sent to server
     */
    public String getChecksum(String apiSecret, GameRankingItem score) {
        StringBuilder checksumStringBuilder = new StringBuilder();
        checksumStringBuilder.append(mChallengeId);
        checksumStringBuilder.append(mReceiver.getUserId());
        checksumStringBuilder.append(score.getScore());
        checksumStringBuilder.append(apiSecret);
        if (!TextUtils.isEmpty(score.getScoreData())) {
            checksumStringBuilder.append(score.getScoreData());
        }
        checksumStringBuilder.append(mResult);
        checksumStringBuilder.append(mLastModified);
        String checkSum = SecurityUtil.md5String(checksumStringBuilder.toString());
        Log.d(TAG, "*******Check sum=" + checkSum);
        return checkSum;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isSame = false;
        if (obj != null & obj instanceof Challenge) {
            Challenge challenge = (Challenge) obj;
            isSame = TextUtils.equals(challenge.getChallengeId(), getChallengeId());
        }
        return isSame;
    }

    @Override
    public int hashCode() {
        return mChallengeId == null ? 0 : mChallengeId.hashCode();
    }
}
