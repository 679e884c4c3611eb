package com.dormerex.services.game;

import android.text.TextUtils;

import com.dormerex.model.Challenge;
import com.dormerex.model.ChallengeStatus;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.MoboTapWebServiceClient;
import com.dormerex.services.ResultOrError;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.services.tapler.TaplerMiniServiceClient;
import com.dormerex.util.Log;
import com.dormerex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Client for the "challenges" endpoints. Write calls build a URL with action, id and auth-token
 * queries, post a JSON body where one applies, and return the challenge parsed from the response
 * rather than the local object.
 */
@SdkExportModules(SdkModule.Challenge)
public class ChallengeServiceClient extends MoboTapWebServiceClient implements ChallengeService {

    /**
     * These JSON keys are used both to parse responses and to write request bodies, so renaming a
     * value changes the format in both directions.
     */
    private static final String PROP_CHALLENGE_ID = "challengeId";
    private static final String PROP_SQUARE_ID = "squareId";
    private static final String PROP_CREATE_TIME = "createTime";
    private static final String PROP_LAST_MODIFIED = "lastModified";
    private static final String PROP_VERSION_CODE = "versionCode";
    private static final String PROP_SHOUT = "shout";
    private static final String PROP_CREATOR = "creator";
    private static final String PROP_RECEIVER = "receiver";
    private static final String PROP_ACCEPT_DEADLINE = "acceptDeadline";
    private static final String PROP_ACCEPT_OR_DECLINE_TIME = "acceptOrDeclineTime";
    private static final String PROP_COMPLETE_DEADLINE = "completeDeadline";
    private static final String PROP_COMPLETE_TIME = "completeTime";
    private static final String PROP_RESULT = "result";
    private static final String PROP_STATUS = "status";
    private static final String PROP_STAKE = "stake";
    private static final String PROP_CREATOR_SCORE = "creatorScore";
    private static final String PROP_RECEIVER_SCORE = "receiverScore";
    private static final String PROP_TAPLER = "tapler";
    private static final String PROP_SCORE = "score";
    private static final String PROP_SCORE_DATA = "scoreData";
    private static final String PROP_RANK = "rank";
    private static final String PROP_CUSTOM_RANK = "customRank";
    private static final String PROP_LOCATION = "location";
    private static final String PROP_CHECKSUM = "checksum";
    /**
     * Query names are separate from the JSON keys: the square id is sent as "csquare" in the URL
     * but as "squareId" in a body.
     */
    private static final String QUERY_TAPLER_ID = "taplerId";
    private static final String QUERY_CHALLENGE_ID = "challengeId";
    private static final String QUERY_ACTION = "action";
    private static final String QUERY_SQUARE_ID = "csquare";
    private static final String QUERY_VERSION_CDOE = "version";

    private final String TAG = ChallengeServiceClient.class.getSimpleName();

    private static ChallengeServiceClient sIntance;

    /**
     * Only the first call creates the client. Later calls return that same instance and ignore
     * their arguments, so the first key and secret stay in use.
     */
    public static final synchronized ChallengeServiceClient init(String apiKey, String secret) {
        if (sIntance == null) {
            sIntance = new ChallengeServiceClient(apiKey, secret);
        }
        return sIntance;
    }

    /**
     * Throws instead of creating a client, since no key or secret is available here; init must run
     * first.
     */
    public static final synchronized ChallengeServiceClient getInstace() {
        if (sIntance == null) {
            throw new IllegalArgumentException("Call ChallengeServiceClient.init(String, String) first.");
        }
        return sIntance;
    }

    /**
     * Null input gives null. Absent numeric fields become 0 through optLong and optInt, so a 0
     * cannot be told apart from a missing value.
     */
    private static final Challenge parseChallenge(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Challenge item = new Challenge();
        item.setChallengeId(StringUtil.optString(obj, PROP_CHALLENGE_ID));
        item.setSquareId(StringUtil.optString(obj, PROP_SQUARE_ID));
        item.setCreateTime(obj.optLong(PROP_CREATE_TIME));
        item.setLastModified(obj.optLong(PROP_LAST_MODIFIED));
        item.setPackageName(StringUtil.optString(obj, "packageName"));
        item.setVersionCode(obj.optInt(PROP_VERSION_CODE));
        item.setShout(obj.optString(PROP_SHOUT));
        item.setStake(obj.optInt(PROP_STAKE));
        item.setCreator(TaplerMiniServiceClient.parseTaplerUser(obj.optJSONObject(PROP_CREATOR)));
        item.setCreatorScore(parseRankingItem(obj.optJSONObject(PROP_CREATOR_SCORE)));
        item.setReceiver(TaplerMiniServiceClient.parseTaplerUser(obj.optJSONObject(PROP_RECEIVER)));
        item.setReceiverScore(parseRankingItem(obj.optJSONObject(PROP_RECEIVER_SCORE)));
        item.setAcceptDeadline(obj.optLong(PROP_ACCEPT_DEADLINE));
        item.setAcceptOrDeclineTime(obj.optLong(PROP_ACCEPT_OR_DECLINE_TIME));
        item.setCompleteDeadline(obj.optLong(PROP_COMPLETE_DEADLINE));
        item.setCompleteTime(obj.optLong(PROP_COMPLETE_TIME));
        item.setResult(obj.optInt(PROP_RESULT));
        // None is passed as the fallback status for an absent or unmatched value.
        item.setStatus(ChallengeStatus.valueOf(StringUtil.optString(obj, PROP_STATUS), ChallengeStatus.None));
        return item;
    }

    /**
     * Null input gives null. Score data is written on submit but is not read back here.
     */
    protected static final GameRankingItem parseRankingItem(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        GameRankingItem item = new GameRankingItem();
        item.setUser(TaplerMiniServiceClient.parseTaplerUser(obj.optJSONObject(PROP_TAPLER)));
        item.setScore(obj.optLong(PROP_SCORE));
        item.setRank(obj.optInt(PROP_RANK));
        item.setCustomRank(StringUtil.optString(obj, PROP_CUSTOM_RANK));
        item.setLocation(StringUtil.optString(obj, PROP_LOCATION));
        return item;
    }

    /**
     * Never returns null. A null array gives an empty list, and entries that are not JSON objects
     * are skipped because optJSONObject returns null for them.
     */
    private static final List<Challenge> parseChallenges(JSONArray array) {
        List<Challenge> items = new ArrayList<Challenge>();
        if (array != null) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.optJSONObject(i);
                Challenge item = parseChallenge(obj);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private static final String serializeChallengeForCreation(Challenge c) {
        return serializeChallengeForCreation(null, c);
    }

    /**
     * With a caller's stringer, the object is appended and the stringer's whole text is returned.
     * A JSONException is swallowed and the method returns null.
     */
    private static final String serializeChallengeForCreation(JSONStringer stringer, Challenge c) {
        if (c == null) {
            return null;
        }
        String output = null;
        try {
            if (stringer == null) {
                stringer = new JSONStringer();
            }
            stringer.object();
            addProperty(stringer, PROP_SHOUT, c.getShout());
            addProperty(stringer, PROP_STAKE, c.getStake());
            // Nested values are parsed back into JSONObject so they are written as objects, not as
            // quoted strings. Creator is always written; creator score and receiver are written
            // only when set.
            addProperty(stringer, PROP_CREATOR, new JSONObject(TaplerMiniServiceClient.serializeTaplerUser(c.getCreator())));
            // creator score
            if (c.getCreatorScore() != null) {
                addProperty(stringer, PROP_CREATOR_SCORE, new JSONObject(serializeRankingItemForScore(c.getCreatorScore())));
            }
            TaplerUser receiver = c.getReceiver();
            if (receiver != null) {
                addProperty(stringer, PROP_RECEIVER, new JSONObject(TaplerMiniServiceClient.serializeTaplerUser(c.getReceiver())));
            }
            // Status, ids and times are not written into the creation body.
            addProperty(stringer, "packageName", c.getPackageName());
            addProperty(stringer, PROP_VERSION_CODE, c.getVersionCode());
            addProperty(stringer, PROP_SQUARE_ID, c.getSquareId());
            stringer.endObject();
            output = stringer.toString();
        } catch (JSONException e) {
        }
        return output;
    }

    protected static final String serializeRankingItemForScore(GameRankingItem item) {
        return serializeRankingItemForScore(null, item);
    }

    protected static final String serializeRankingItemForScore(JSONStringer stringer, GameRankingItem item) {
        if (item == null) {
            return null;
        }
        String output = null;
        try {
            if (stringer == null) {
                stringer = new JSONStringer();
            }
            stringer.object();
            addProperty(stringer, PROP_SCORE, item.getScore());
            addProperty(stringer, PROP_SCORE_DATA, item.getScoreData());
            addProperty(stringer, PROP_RANK, item.getRank());
            addProperty(stringer, PROP_CUSTOM_RANK, item.getCustomRank());
            stringer.endObject();
            output = stringer.toString();
        } catch (JSONException e) {
        }
        return output;
    }

    private static final String serializeChallengeForUpdate(Challenge c) {
        return serializeChallengeForUpdate(null, c);
    }

    /**
     * Challenge id, lastModified, creator and square id are always written. Shout and package name
     * are left out when empty, and stake and version code when not above 0, so an update cannot
     * set either of those to 0.
     */
    private static final String serializeChallengeForUpdate(JSONStringer stringer, Challenge c) {
        if (c == null) {
            return null;
        }
        String output = null;
        try {
            if (stringer == null) {
                stringer = new JSONStringer();
            }
            stringer.object();
            addProperty(stringer, PROP_CHALLENGE_ID, c.getChallengeId());
            addProperty(stringer, PROP_LAST_MODIFIED, c.getLastModified());
            // optional
            if (!TextUtils.isEmpty(c.getShout())) {
                addProperty(stringer, PROP_SHOUT, c.getShout());
            }
            if (c.getStake() > 0) {
                addProperty(stringer, PROP_STAKE, c.getStake());
            }
            addProperty(stringer, PROP_CREATOR, new JSONObject(TaplerMiniServiceClient.serializeTaplerUser(c.getCreator())));
            TaplerUser receiver = c.getReceiver();
            if (receiver != null) {
                addProperty(stringer, PROP_RECEIVER, new JSONObject(TaplerMiniServiceClient.serializeTaplerUser(c.getReceiver())));
            }
            if (!TextUtils.isEmpty(c.getPackageName())) {
                addProperty(stringer, "packageName", c.getPackageName());
            }
            if (c.getVersionCode() > 0) {
                addProperty(stringer, PROP_VERSION_CODE, c.getVersionCode());
            }
            addProperty(stringer, PROP_SQUARE_ID, c.getSquareId());
            stringer.endObject();
            output = stringer.toString();
        } catch (JSONException e) {
        }
        return output;
    }

    private static final String serializeChallengeForAccept(Challenge c) {
        return serializeChallengeForAccept(null, c);
    }

    /**
     * Only the receiver side is written: the receiver always, its score only when present.
     */
    private static final String serializeChallengeForAccept(JSONStringer stringer, Challenge c) {
        if (c == null) {
            return null;
        }
        String output = null;
        try {
            if (stringer == null) {
                stringer = new JSONStringer();
            }
            stringer.object();
            addProperty(stringer, PROP_CHALLENGE_ID, c.getChallengeId());
            addProperty(stringer, PROP_LAST_MODIFIED, c.getLastModified());
            addProperty(stringer, PROP_RECEIVER, new JSONObject(TaplerMiniServiceClient.serializeTaplerUser(c.getReceiver())));
            if (c.getReceiverScore() != null) {
                addProperty(stringer, PROP_RECEIVER_SCORE, new JSONObject(serializeRankingItemForScore(c.getReceiverScore())));
            }
            stringer.endObject();
            output = stringer.toString();
        } catch (JSONException e) {
        }
        return output;
    }

    private static final String serializeChallengeForResult(Challenge c, String secret) {
        return serializeChallengeForResult(null, c, secret);
    }

    /**
     * Receiver score, result and checksum are always written. A null receiver score makes the
     * nested serialization return null.
     */
    private static final String serializeChallengeForResult(JSONStringer stringer, Challenge c, String secret) {
        if (c == null) {
            return null;
        }
        String output = null;
        try {
            if (stringer == null) {
                stringer = new JSONStringer();
            }
            stringer.object();
            addProperty(stringer, PROP_CHALLENGE_ID, c.getChallengeId());
            addProperty(stringer, PROP_LAST_MODIFIED, c.getLastModified());
            // receiver score
            GameRankingItem receiverScore = c.getReceiverScore();
            addProperty(stringer, PROP_RECEIVER_SCORE, new JSONObject(serializeRankingItemForScore(receiverScore)));
            addProperty(stringer, PROP_RESULT, c.getResult());
            // The checksum is derived from the secret and the score; the secret itself is not put
            // in the body.
            addProperty(stringer, PROP_CHECKSUM, c.getChecksum(secret, receiverScore));
            stringer.endObject();
            output = stringer.toString();
        } catch (JSONException e) {
        }
        return output;
    }

    /**
     * Private so that instances come only from init; "v1" is the service version handed to the
     * base client.
     */
    private ChallengeServiceClient(String apiKey, String apiSecret) {
        super(apiKey, apiSecret, "v1");
    }

    @Override
    public ResultOrError<Challenge> createChallenge(String packageName, int versionCode,
            TaplerOwner creator, String squareId, String shout, int moboCoin,
            GameRankingItem creatorScore, TaplerUser receiver) {
        // Status and times are set only on this local object because the creation body does not
        // carry them. lastModified reuses createTime, so both share one clock reading.
        Challenge c = new Challenge();
        c.setPackageName(packageName);
        c.setVersionCode(versionCode);
        c.setCreator(creator);
        c.setReceiver(receiver);
        c.setSquareId(squareId);
        c.setShout(shout);
        c.setStake(moboCoin);
        c.setStatus(ChallengeStatus.Pending);
        c.setCreatorScore(creatorScore);
        c.setCreateTime(System.currentTimeMillis());
        c.setLastModified(c.getCreateTime());

        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("challenges");
        // The square id is a path segment here but a query parameter in the list calls.
        builder.appendPath(squareId);
        builder.addQuery("pname", packageName);
        builder.addQuery(QUERY_VERSION_CDOE, versionCode);
        TaplerMiniServiceClient.appendAuthToken(builder, creator);

        String url = builder.build();
        String string = serializeChallengeForCreation(c);
        ResultOrError<HttpEntity> res = postContentForResult(url, string);
        // The local Challenge is dropped; the caller gets the server's copy, or the error.
        if (res.isSuccess()) {
            JSONObject obj = decodeEntityAsJSONObject(res.getResult());
            return new ResultOrError<Challenge>(parseChallenge(obj));
        } else {
            return new ResultOrError<Challenge>(res.getError());
        }
    }

    @Override
    public ResultOrError<Challenge> updateChallenge(String challengeId, String packageName,
            int versionCode, TaplerOwner creator, String squareId, String shout, int moboCoin,
            TaplerUser receiver) {
        Challenge c = new Challenge();
        c.setChallengeId(challengeId);
        c.setPackageName(packageName);
        c.setVersionCode(versionCode);
        c.setCreator(creator);
        c.setReceiver(receiver);
        c.setSquareId(squareId);
        c.setShout(shout);
        c.setStake(moboCoin);
        long now = System.currentTimeMillis();
        c.setLastModified(now);

        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("challenges");
        builder.addQuery(QUERY_ACTION, "update");
        builder.addQuery(QUERY_CHALLENGE_ID, challengeId);
        // taplerId is added only when a creator is given, but the token call still receives the
        // creator even when it is null.
        if (creator != null) {
            builder.addQuery(QUERY_TAPLER_ID, creator.getUserId());
        }
        TaplerMiniServiceClient.appendAuthToken(builder, creator);

        String url = builder.build();
        String str = serializeChallengeForUpdate(c);
        ResultOrError<HttpEntity> res = postContentForResult(url, str);
        if (res.isSuccess()) {
            JSONObject obj = decodeEntityAsJSONObject(res.getResult());
            return new ResultOrError<Challenge>(parseChallenge(obj));
        } else {
            return new ResultOrError<Challenge>(res.getError());
        }
    }

    /**
     * The caller's challenge is changed before posting, so after a failed request it still shows
     * Accepted, with the acceptor as receiver. acceptor must not be null because its user id is
     * read.
     */
    @Override
    public ResultOrError<Challenge> acceptChallenge(Challenge c, TaplerOwner acceptor,
            GameRankingItem acceptorScore) {
        c.setReceiver(acceptor);
        c.setReceiverScore(acceptorScore);
        c.setStatus(ChallengeStatus.Accepted);
        c.setLastModified(System.currentTimeMillis());

        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("challenges");
        builder.addQuery(QUERY_ACTION, "accept");
        builder.addQuery(QUERY_CHALLENGE_ID, c.getChallengeId());
        builder.addQuery(QUERY_TAPLER_ID, acceptor.getUserId());
        TaplerMiniServiceClient.appendAuthToken(builder, acceptor);

        String url = builder.build();
        String str = serializeChallengeForAccept(c);
        ResultOrError<HttpEntity> res = postContentForResult(url, str);
        if (res.isSuccess()) {
            JSONObject obj = decodeEntityAsJSONObject(res.getResult());
            return new ResultOrError<Challenge>(parseChallenge(obj));
        } else {
            return new ResultOrError<Challenge>(res.getError());
        }
    }

    /**
     * No body is posted; the action query carries the decline. The Rejected status set on c stays
     * even if the request fails. decliner must not be null.
     */
    @Override
    public ResultOrError<Challenge> declineChallenge(Challenge c, TaplerOwner decliner) {
        c.setStatus(ChallengeStatus.Rejected);
        c.setLastModified(System.currentTimeMillis());

        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("challenges");
        builder.addQuery(QUERY_ACTION, "decline");
        builder.addQuery(QUERY_CHALLENGE_ID, c.getChallengeId());
        builder.addQuery(QUERY_TAPLER_ID, decliner.getUserId());
        TaplerMiniServiceClient.appendAuthToken(builder, decliner);

        String url = builder.build();
        ResultOrError<HttpEntity> res = postContentForResult(url);
        if (res.isSuccess()) {
            JSONObject obj = decodeEntityAsJSONObject(res.getResult());
            return new ResultOrError<Challenge>(parseChallenge(obj));
        } else {
            return new ResultOrError<Challenge>(res.getError());
        }
    }

    /**
     * No body is posted; the action query carries the cancel. The Canceled status on c is local
     * and stays after a failure.
     */
    @Override
    public ResultOrError<Challenge> cancelChallenge(Challenge c, TaplerOwner canceller) {
        c.setStatus(ChallengeStatus.Canceled);
        c.setLastModified(System.currentTimeMillis());

        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("challenges");
        builder.addQuery(QUERY_ACTION, "cancel");
        builder.addQuery(QUERY_CHALLENGE_ID, c.getChallengeId());
        builder.addQuery(QUERY_TAPLER_ID, canceller.getUserId());
        TaplerMiniServiceClient.appendAuthToken(builder, canceller);

        String url = builder.build();
        ResultOrError<HttpEntity> res = postContentForResult(url);
        if (res.isSuccess()) {
            JSONObject obj = decodeEntityAsJSONObject(res.getResult());
            return new ResultOrError<Challenge>(parseChallenge(obj));
        } else {
            return new ResultOrError<Challenge>(res.getError());
        }
    }

    /**
     * No body is posted. The Deleted status on c is local and stays after a failure. owner must
     * not be null.
     */
    @Override
    public ResultOrError<Challenge> deleteExpiredChallenge(Challenge c, TaplerOwner owner) {
        c.setStatus(ChallengeStatus.Deleted);
        c.setLastModified(System.currentTimeMillis());

        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("challenges");
        builder.addQuery(QUERY_ACTION, "deleteExpired");
        builder.addQuery(QUERY_CHALLENGE_ID, c.getChallengeId());
        builder.addQuery(QUERY_TAPLER_ID, owner.getUserId());
        TaplerMiniServiceClient.appendAuthToken(builder, owner);

        String url = builder.build();
        ResultOrError<HttpEntity> res = postContentForResult(url);
        if (res.isSuccess()) {
            JSONObject obj = decodeEntityAsJSONObject(res.getResult());
            return new ResultOrError<Challenge>(parseChallenge(obj));
        } else {
            return new ResultOrError<Challenge>(res.getError());
        }
    }

    /**
     * c is marked Completed and given the score and result before posting, and it keeps them if
     * the request fails. The path is challenges/result, with no action query.
     */
    @Override
    public ResultOrError<Challenge> submitChallengeResult(Challenge c, TaplerOwner owner,
            int result, GameRankingItem score) {
        c.setStatus(ChallengeStatus.Completed);
        c.setLastModified(System.currentTimeMillis());
        c.setReceiverScore(score);
        c.setResult(result);

        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("challenges");
        builder.appendPath("result");
        builder.addQuery(QUERY_CHALLENGE_ID, c.getChallengeId());
        builder.addQuery(QUERY_TAPLER_ID, owner.getUserId());
        TaplerMiniServiceClient.appendAuthToken(builder, owner);

        // The client's API secret is passed in so the body's checksum can be computed.
        String body = serializeChallengeForResult(c, getAPISecret());
        String url = builder.build();
        ResultOrError<HttpEntity> res = postContentForResult(url, body);
        if (res.isSuccess()) {
            JSONObject json = decodeEntityAsJSONObject(res.getResult());
            Log.d(TAG, "submit result = " + json);
            return new ResultOrError<Challenge>(parseChallenge(json));
        } else {
            return new ResultOrError<Challenge>(res.getError());
        }
    }

    /**
     * Public listing, so no auth token is added. The square filter is added only when squareId is
     * non-empty. A null array yields an empty list.
     */
    @Override
    public List<Challenge> getChallenges(String packageName, String squareId, String sortOrder,
            int startIndex, int resultSize) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("challenges");
        builder.addQuery("pname", packageName);
        builder.addQuery("sortOrder", sortOrder);
        appendPagingQueries2(builder, startIndex, resultSize);
        if (!TextUtils.isEmpty(squareId)) {
            builder.addQuery(QUERY_SQUARE_ID, squareId);
        }

        String url = builder.build();
        JSONArray array = getUrlAsJSONArray(url);
        return parseChallenges(array);
    }

    @Override
    public List<Challenge> getUserChallenges(String packageName, String squareId, TaplerOwner user,
            int startIndex, int resultSize) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("challenges");
        // With a null user the path has no user segment, and the token call receives null.
        if (user != null) {
            builder.appendPath(user.getUserId());
        }
        builder.addQuery("pname", packageName);
        appendPagingQueries2(builder, startIndex, resultSize);
        if (!TextUtils.isEmpty(squareId)) {
            builder.addQuery(QUERY_SQUARE_ID, squareId);
        }
        TaplerMiniServiceClient.appendAuthToken(builder, user);

        String url = builder.build();
        JSONArray array = getUrlAsJSONArray(url);
        return parseChallenges(array);
    }

    @Override
    public List<Challenge> getUserChallengeHistory(String packageName, String squareId,
            TaplerOwner user, int startIndex, int resultSize) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("challenges");
        if (user != null) {
            builder.appendPath(user.getUserId());
        }
        // The resulting path is challenges/<userId>/history, or challenges/history when there is
        // no user.
        builder.appendPath("history");
        builder.addQuery("pname", packageName);
        appendPagingQueries2(builder, startIndex, resultSize);
        if (!TextUtils.isEmpty(squareId)) {
            builder.addQuery(QUERY_SQUARE_ID, squareId);
        }
        TaplerMiniServiceClient.appendAuthToken(builder, user);

        String url = builder.build();
        JSONArray array = getUrlAsJSONArray(url);
        Log.d(TAG, "challenge history json:" + array);

        return parseChallenges(array);
    }

}
