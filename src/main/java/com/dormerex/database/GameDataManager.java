/*
 * Wraps a content provider behind a process-wide singleton, converting leaderboard metadata,
 * ranking items, achievements and score tasks to and from provider rows. Each public method gets
 * the ContentResolver from the stored context, issues one insert, query, update or delete against
 * the model's content URI, and reduces the outcome to a boolean, a single object or a list.
 * Private build methods map model fields to column names, and private create methods map a
 * cursor's current row back. init(Context) must run before getInstance(), and the constructor
 * hands the provider authority to GameDataProvider.init before any request is made.
 */
package com.dormerex.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dormerex.model.Achievement;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.ScoreTask;
import com.dormerex.model.SortOrder;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SdkExportModules(SdkModule.None)
public class GameDataManager extends AbstractDataManager {

	/** 实例 */
	private static GameDataManager sInstance;

	/**
	 * There is no lazy creation here because building the manager needs a Context; calling this
	 * before init throws IllegalArgumentException.
	 */
	public static GameDataManager getInstance() {
		if (sInstance == null) {
			throw new IllegalArgumentException(
					"You must call init() method before call getInstance()");
		}
		return sInstance;
	}

	/**
	 * Only the first call creates the manager; later calls return the existing instance and ignore
	 * the context they pass.
	 */
	public static GameDataManager init(Context context) {
		if (sInstance == null) {
			sInstance = new GameDataManager(context);
		}

		return sInstance;
	}

	/**
	 * Only 1 maps to true; 0, 2 or -1 all give false. Used to read the active column back into a
	 * boolean.
	 */
	private boolean translateIntToBoolean(int intValue) {
		return intValue == 1;
	}

	private GameDataManager(Context context) {
		super(context);
		// The authority is looked up for GameDataProvider through the base class helper and passed
		// on before any resolver call, so the model content URIs have a provider registered under
		// it.
		String authorities = getAuthority(context, GameDataProvider.class);
		GameDataProvider.init(authorities);
	}
	
	//  =======================排行榜元数据=========================

	/**
	 * 插入一条排行榜元数据
	 * 
	 * @return 是否插入成功
	 */
	public boolean insertLeaderboard(final GameLeaderboard leaderboard) {
		boolean isSucc = false;
		ContentResolver resolver = getContext().getContentResolver();
		// The create date is stamped on the caller's object itself, so the caller sees the new
		// date after the call even when the insert fails.
		leaderboard.setCreateDate(new Date());
		// A null result URI means the provider inserted nothing, which is reported as false.
		Uri uri = resolver.insert(GameLeaderboard.CONTENT_URI_LEADERBOARD,
				buildLeaderboardValues(leaderboard));
		if (uri != null) {
			isSucc = true;
		}
		return isSucc;
	}

	/**
	 * Shared by insert and update. create_date and sort_order are only put when set, so an update
	 * with those fields null leaves the stored columns untouched. active goes in as a boolean but
	 * is read back through translateIntToBoolean, so its stored form must read as 1 for true.
	 */
	private ContentValues buildLeaderboardValues(
			final GameLeaderboard leaderboard) {
		ContentValues values = new ContentValues();
		values.put("active",
				leaderboard.isActivie());
		if (leaderboard.getCreateDate() != null) {
			values.put("create_date",
					leaderboard.getCreateDate().getTime());
		}
		values.put("display_text",
				leaderboard.getDisplayText());
		values.put("end_version",
				leaderboard.getEndVersion());
		// last_modify always takes the time of building, so both insert and update refresh it
		// regardless of the object's own value.
		Date now = new Date();
		values.put("last_modify",
				now.getTime());
		values.put("leaderboard_id",
				leaderboard.getLeaderboardId());
		if (leaderboard.getSortOrder() != null) {
			values.put("sort_order",
					leaderboard.getSortOrder().name());
		}
		values.put("start_version",
				leaderboard.getStartVersion());
		return values;
	}

	/**
	 * 根据对象，删除一条排行榜元数据
	 * 
	 * @return 是否删除成功
	 */
	public boolean deleteLeaderboard(final GameLeaderboard leaderboard) {
		boolean isSucc = false;
		if (leaderboard != null) {
			// Deletes by the row's _id, not by leaderboardId; a null leaderboard returns false
			// without touching the provider.
			isSucc = deleteLeaderboardById(leaderboard.getId());
		}
		return isSucc;
	}

	/**
	 * 根据id删除一条排行榜元数据
	 * 
	 * @return 是否删除成功
	 */
	public boolean deleteLeaderboardById(final long id) {
		boolean isSucc = false;
		ContentResolver resolver = getContext().getContentResolver();
		int rowDeleted = resolver.delete(
				GameLeaderboard.CONTENT_URI_LEADERBOARD,
				"_id=" + id,
				null);
		// Zero rows deleted, for example when the row was already gone, is reported as false.
		if (rowDeleted > 0) {
			isSucc = true;
		}
		return isSucc;
	}
	
	public boolean deleteLeaderboardByLeaderboardId(final String leaderboardId) {
		boolean isSucc = false;
		// A null or empty id returns false without issuing a delete. Every row carrying this
		// leaderboard_id is removed, not just one.
		if(!TextUtils.isEmpty(leaderboardId)) {
			ContentResolver resolver = getContext().getContentResolver();
			int rowDeleted = resolver.delete(
					GameLeaderboard.CONTENT_URI_LEADERBOARD,
					"leaderboard_id=?",
					new String[] { leaderboardId });
			if(rowDeleted > 0) {
				isSucc = true;
			}
		}
		return isSucc;
	}

	/**
	 * 根据对象，更新一条排行榜元数据
	 * 
	 * @return 是否更新成功
	 */
	public boolean updateLeaderboard(final GameLeaderboard leaderboard) {
		boolean isSucc = false;
		if (leaderboard != null) {
			ContentResolver resolver = getContext().getContentResolver();

			// Rows are matched by leaderboard_id rather than _id, so every row sharing that id
			// receives the same values; true if at least one row changed.
			int rowUpate = resolver.update(
					GameLeaderboard.CONTENT_URI_LEADERBOARD,
					buildLeaderboardValues(leaderboard),
					"leaderboard_id=?", new String[] { leaderboard
							.getLeaderboardId() });
			if (rowUpate > 0) {
				isSucc = true;
			}
		}
		return isSucc;
	}

	/**
	 * 查询所有排行榜元数据
	 * 
	 * @return 所有排行榜数据
	 */
	public List<GameLeaderboard> queryAllLeaderboards() {
		List<GameLeaderboard> leaderboardList = new ArrayList<GameLeaderboard>();
		ContentResolver resolver = getContext().getContentResolver();
		// A null projection asks for all columns, and a null sort order leaves row order to the
		// provider.
		Cursor cursor = resolver.query(GameLeaderboard.CONTENT_URI_LEADERBOARD,
				null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				GameLeaderboard leaderboard = createLeaderboard(cursor);
				leaderboardList.add(leaderboard);
			}
			cursor.close();
		}
		return leaderboardList;
	}

	/**
	 * 根据排行榜id查询排行榜元数据
	 * 
	 * @return 排行榜元数据
	 */
	public GameLeaderboard queryLeaderboardByLeaderboardId(
			final String leaderboardId) {
		// Returns null for an empty id or when no row matches.
		GameLeaderboard leaderboard = null;
		if(!TextUtils.isEmpty(leaderboardId)) {
			ContentResolver resolver = getContext().getContentResolver();
			Cursor cursor = resolver.query(
					GameLeaderboard.CONTENT_URI_LEADERBOARD,
					null,
					"leaderboard_id=?", new String[] { leaderboardId }, null);
			if(cursor != null) {
				// Only the first matching row is used when several rows share the leaderboard_id.
				if(cursor.moveToFirst()) {
					leaderboard = createLeaderboard(cursor);
				}
				cursor.close();
			}
		}
		return leaderboard;
	}

	/**
	 * Reads the cursor's current row only; the caller positions and closes the cursor.
	 */
	private GameLeaderboard createLeaderboard(Cursor cursor) {
		GameLeaderboard leaderboard = new GameLeaderboard();
		leaderboard
				.setActivie(translateIntToBoolean(cursor.getInt(cursor
						.getColumnIndex("active"))));

		leaderboard.setCreateDate(new Date(
				cursor.getLong(cursor
						.getColumnIndex("create_date"))));

		leaderboard
				.setDisplayText(cursor.getString(cursor
						.getColumnIndex("display_text")));

		leaderboard
				.setEndVersion(cursor.getInt(cursor
						.getColumnIndex("end_version")));

		leaderboard.setId(cursor.getLong(cursor
				.getColumnIndex("_id")));
		
		leaderboard.setLastModify(new Date(
				cursor.getLong(cursor
						.getColumnIndex("last_modify"))));

		String sortOrderStr = cursor
				.getString(cursor
						.getColumnIndex("sort_order"));
		// A missing or empty sort_order leaves the model's default in place. Otherwise the text
		// must match a SortOrder constant name exactly, as written by name() in
		// buildLeaderboardValues, for example "ASC" round-trips to SortOrder.ASC; any other text
		// makes valueOf throw IllegalArgumentException.
		if (!TextUtils.isEmpty(sortOrderStr)) {
			leaderboard.setSortOrder(SortOrder.valueOf(sortOrderStr));
		}

		leaderboard
				.setStartVersion(cursor.getInt(cursor
						.getColumnIndex("start_version")));

		leaderboard
				.setLeaderboardId(cursor.getString(cursor
						.getColumnIndex("leaderboard_id")));
		
		return leaderboard;
	}
	
	// =======================用户排行榜元数据分割线=======================

	/**
	 * 插入一条排行榜记录
	 * 
	 * @return 是否插入成功
	 */
	public boolean insertRankingItem(final GameRankingItem rankingItem) {
		boolean isSucc = false;
		if (rankingItem != null) {
			ContentResolver resolver = getContext().getContentResolver();
			// One Date instance feeds both fields, so a fresh item starts with create and modify
			// times equal.
			Date now = new Date();
			rankingItem.setCreateDate(now);
			rankingItem.setLastModify(now);
			Uri uri = resolver.insert(
					GameRankingItem.CONTENT_URI_RANKING_ITEM,
					buildRankingItemValues(rankingItem));
			if (uri != null) {
				isSucc = true;
			}
		}
		return isSucc;
	}

	/**
	 * Unlike the leaderboard builder, last_modify here comes from the object, so an update keeps
	 * whatever modify time the caller left on the item. user_name is only written when a user is
	 * attached.
	 */
	private ContentValues buildRankingItemValues(
			final GameRankingItem rankingItem) {
		ContentValues values = new ContentValues();

		if (rankingItem.getCreateDate() != null) {
			values.put(
					"create_date",
					rankingItem.getCreateDate().getTime());
		}

		if (rankingItem.getLastModify() != null) {
			values.put("last_modify",
					rankingItem.getLastModify().getTime());
		}

		values.put(
				"leaderboard_id",
				rankingItem.getLeaderboardId());

		values.put("score",
				rankingItem.getScore());

		values.put(
				"score_text",
				rankingItem.getScoreText());

		if (rankingItem.getUser() != null) {
			values.put(
					"user_name",
					StringUtil.valueOf(rankingItem.getUser().getNickName()));
		}
		return values;
	}

	/**
	 * 根据对象，删除一条排行榜记录
	 * 
	 * @return 是否删除成功
	 */
	public boolean deleteRankingItem(final GameRankingItem rankingItem) {
		// The argument must be non-null, because getId is called on it directly; deletion is by
		// _id.
		return deleteRankingItemById(rankingItem.getId());
	}

	/**
	 * 根据id删除一条排行榜记录
	 * 
	 * @return 是否删除成功
	 */
	public boolean deleteRankingItemById(final long id) {
		boolean isSucc = false;
		ContentResolver resolver = getContext().getContentResolver();
		int rowDeleted = resolver.delete(
				GameRankingItem.CONTENT_URI_RANKING_ITEM,
				"_id=" + id,
				null);
		if (rowDeleted > 0) {
			isSucc = true;
		}
		return isSucc;
	}
	
	/**
	 * Removes all ranking rows of one leaderboard; a null or empty id returns false without a
	 * delete.
	 */
	public boolean deleteRankingItemByLeaderboardId(final String leaderboardId) {
		boolean isSucc = false;
		if(!TextUtils.isEmpty(leaderboardId)) {
			ContentResolver resolver = getContext().getContentResolver();
			int rowDeleted = resolver.delete(
					GameRankingItem.CONTENT_URI_RANKING_ITEM,
					"leaderboard_id=?",
							new String[] {  leaderboardId });
			if (rowDeleted > 0) {
				isSucc = true;
			}
		}
		return isSucc;
	}

	/**
	 * 根据对象，更新一条排行榜记录
	 * 
	 * @return 是否更新成功
	 */
	public boolean updateRankingItem(final GameRankingItem rankingItem) {
		boolean isSucc = false;
		if (rankingItem != null) {
			ContentResolver resolver = getContext().getContentResolver();
			// Unlike updateLeaderboard, rows are matched by the numeric _id, so exactly the item's
			// own row is targeted.
			int rowUpate = resolver.update(
					GameRankingItem.CONTENT_URI_RANKING_ITEM,
					buildRankingItemValues(rankingItem),
					"_id="
							+ rankingItem.getId(),
					null);
			if (rowUpate > 0) {
				isSucc = true;
			}
		}
		return isSucc;
	}

	/**
	 * 查询指定排行榜的所有记录
	 * 
	 * @return 该排行榜的记录列表
	 */
	public List<GameRankingItem> queryRankingItemByLeaderboard(
			final String leaderboardName, SortOrder sortOrder) {
		List<GameRankingItem> rankingItemList = new ArrayList<GameRankingItem>();
		// The parameter is matched against the leaderboard_id column; an empty value yields an
		// empty list without querying.
		if(!TextUtils.isEmpty(leaderboardName)) {
			// A null sortOrder, or any value other than ASC or DESC, leaves the order string null
			// so the provider's default order applies.
			String sortOrderStr = null;
			if (sortOrder != null) {
				if (sortOrder.equals(SortOrder.ASC)) {
					sortOrderStr = "score ASC";
				} else if (sortOrder.equals(SortOrder.DESC)) {
					sortOrderStr = "score DESC";
				}
			}
	
			ContentResolver resolver = getContext().getContentResolver();
			Cursor cursor = resolver
					.query(GameRankingItem.CONTENT_URI_RANKING_ITEM,
							null,
							"leaderboard_id=?", new String[] { leaderboardName },
									sortOrderStr);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					GameRankingItem rankingItem = createRankingItem(cursor);
					rankingItemList.add(rankingItem);
				}
				cursor.close();
			}
		}
		return rankingItemList;
	}

	/**
	 * Reads the cursor's current row; the caller moves and closes the cursor.
	 */
	private GameRankingItem createRankingItem(Cursor cursor) {
		GameRankingItem rankingItem = new GameRankingItem();
		rankingItem
				.setId(cursor.getLong(cursor
						.getColumnIndex("_id")));

		rankingItem
				.setCreateDate(new Date(
						cursor.getLong(cursor
								.getColumnIndex("create_date"))));

		rankingItem
				.setLastModify(new Date(
						cursor.getLong(cursor
								.getColumnIndex("last_modify"))));

		rankingItem
				.setLeaderboardId(cursor.getString(cursor
						.getColumnIndex("leaderboard_id")));
		
		rankingItem
				.setScore(cursor.getLong(cursor
						.getColumnIndex("score")));

		rankingItem
				.setScoreText(cursor.getString(cursor
						.getColumnIndex("score_text")));

		// The item always gets a non-null user, holding only the nickname read from user_name.
		TaplerUser user = new TaplerUser();
		user.setNickName(cursor.getString(cursor
				.getColumnIndex("user_name")));
		rankingItem.setUser(user);
		return rankingItem;
	}

	/**
	 * Returns null when no row has this _id.
	 */
	public GameRankingItem queryRankingItemById(long id) {
		GameRankingItem rankingItem = null;
		ContentResolver resolver = getContext().getContentResolver();
		Cursor cursor = resolver
				.query(GameRankingItem.CONTENT_URI_RANKING_ITEM,
						null,
						"_id="
								+ id, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				rankingItem = createRankingItem(cursor);
			}
			cursor.close();
		}
		return rankingItem;
	}

	/**
	 * Returns the first row for this user on this leaderboard after sorting by score: ASC gives
	 * the lowest score, and DESC or null gives the highest. With scores 10, 40 and 25 under DESC,
	 * the row with 40 is returned. Either argument empty returns null without querying.
	 */
	public GameRankingItem queryTopRankItem(String leaderboardId,
			String userName, SortOrder sortOrder) {
		GameRankingItem rankingItem = null;
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(leaderboardId)) {
			String sordOrderString = null;
			if (SortOrder.ASC == sortOrder) {
				sordOrderString = "ASC";
			} else {
				sordOrderString = "DESC";
			}
			ContentResolver resolver = getContext().getContentResolver();
			Cursor cursor = resolver.query(
					GameRankingItem.CONTENT_URI_RANKING_ITEM,
					null,
					"leaderboard_id=? AND user_name=?",
					new String[] { leaderboardId, userName },
					"score " + sordOrderString);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					rankingItem = createRankingItem(cursor);
				}
				cursor.close();
			}
		}
		return rankingItem;
	}

	// ================成就元数据分割线==============

	/**
	 * 查询所有成就数据，按创建时间升序
	 */
	public List<Achievement> queryAllAchievements() {
		List<Achievement> achievementList = new ArrayList<Achievement>();
		ContentResolver contentResolver = getContext().getContentResolver();
		Cursor cursor = contentResolver.query(
				Achievement.CONTENT_URI_ACHIEVEMENT, null, null, null,
				"create_date ASC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Achievement achievement = createAchievement(cursor);
				achievementList.add(achievement);
			}
			cursor.close();
		}
		return achievementList;
	}

	private Achievement createAchievement(Cursor cursor) {
		Achievement achievement = new Achievement();
		achievement
				.setId(cursor.getLong(cursor
						.getColumnIndex("_id")));
		achievement
				.setAchievementId(cursor.getString(cursor
						.getColumnIndex("achievement_id")));
		achievement
				.setCreationDate(cursor.getLong(cursor
						.getColumnIndex("create_date")));
		achievement
				.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));
		achievement
				.setIconUrl(cursor.getString(cursor
						.getColumnIndex("icon_url")));
		achievement
				.setLastModified(cursor.getLong(cursor
						.getColumnIndex("last_modify")));
		achievement
				.setPoints(cursor.getInt(cursor
						.getColumnIndex("points")));
		achievement
				.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
		return achievement;
	}

	public Achievement queryAchievementById(String achievementId) {
		Achievement achievement = null;
		if (!TextUtils.isEmpty(achievementId)) {
			ContentResolver contentResolver = getContext()
					.getContentResolver();
			// When several rows share an achievement_id, the newest by create_date is returned; an
			// empty id returns null without querying.
			Cursor cursor = contentResolver.query(
					Achievement.CONTENT_URI_ACHIEVEMENT,
					null,
					"achievement_id=?",
					new String[] { achievementId },
					"create_date DESC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					achievement = createAchievement(cursor);
				}
				cursor.close();
			}
		}
		return achievement;
	}

	/**
	 * Looks up by the numeric row _id, passed as a selection argument string.
	 */
	public Achievement queryAchievementById(long id) {
		Achievement achievement = null;
		ContentResolver resolver = getContext().getContentResolver();
		Cursor cursor = resolver.query(Achievement.CONTENT_URI_ACHIEVEMENT,
				null, "_id=?", new String[] { String.valueOf(id) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				achievement = createAchievement(cursor);
			}
			cursor.close();
		}
		return achievement;
	}

	public boolean insertAchievement(final Achievement achievement) {
		boolean isSucc = false;
		if (achievement != null) {
			ContentResolver contentResolver = getContext().getContentResolver();
			// The creation time is stamped on the caller's object before building the values, so
			// the inserted row carries it.
			achievement.setCreationDate(new Date().getTime());
			Uri uri = contentResolver.insert(
					Achievement.CONTENT_URI_ACHIEVEMENT,
					buildAchievementValues(achievement));
			if (uri != null) {
				isSucc = true;
			}
		}
		return isSucc;
	}

	/**
	 * create_date is always written from the object, so an update stores whatever creation time
	 * the object holds, while last_modify always takes the current time.
	 */
	private ContentValues buildAchievementValues(final Achievement achievement) {
		ContentValues values = new ContentValues();
		values.put("achievement_id",
				achievement.getAchievementId());
		values.put("create_date",
				achievement.getCreationDate());
		values.put("description",
				achievement.getDescription());
		values.put("icon_url",
				achievement.getIconUrl());
		values.put("last_modify",
				new Date().getTime());
		values.put("points",
				achievement.getPoints());
		values.put("title",
				achievement.getTitle());
		return values;
	}

	/**
	 * 根据对象，更新一条成就元数据
	 * 
	 * @return 是否更新成功
	 */
	public boolean updateAchievement(final Achievement achievement) {
		boolean isSucc = false;
		if (achievement != null) {
			ContentResolver resolver = getContext().getContentResolver();
			// Matched by achievement_id, so all rows sharing that id get the same values; true if
			// any row changed.
			int rowUpdated = resolver.update(
					Achievement.CONTENT_URI_ACHIEVEMENT,
					buildAchievementValues(achievement),
					"achievement_id=?",
					new String[] { achievement.getAchievementId() });
			if (rowUpdated > 0) {
				isSucc = true;
			}
		}
		return isSucc;
	}

	public boolean deleteAchievement(final Achievement achievement) {
		boolean isSucc = false;
		if (achievement != null) {
			// Delegates by achievement_id rather than _id; a null achievement returns false.
			isSucc = deleteAchievementById(achievement.getAchievementId());
		}
		return isSucc;
	}

	public boolean deleteAchievementById(final String achievementId) {
		boolean isSucc = false;
		// A null or empty id returns false without issuing a delete; all rows with this id are
		// removed.
		if(!TextUtils.isEmpty(achievementId)) {
			ContentResolver resolver = getContext().getContentResolver();
			int rowDeleted = resolver.delete(
					Achievement.CONTENT_URI_ACHIEVEMENT,
					"achievement_id=?",
					new String[] { achievementId });
			if(rowDeleted > 0) {
				isSucc = true;
			}
		}
		return isSucc;
	}

	/**
	 * Returns the row with the greatest create_date, or null when the table is empty.
	 */
	public Achievement queryLatestAchievement() {
		Achievement achievement = null;

		ContentResolver resolver = getContext().getContentResolver();
		String sortOrder = "create_date DESC";
		Cursor cursor = resolver.query(Achievement.CONTENT_URI_ACHIEVEMENT,
				null, null, null, sortOrder);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				achievement = createAchievement(cursor);
			}
			cursor.close();
		}
		return achievement;
	}

	/**
	 * Existence is decided by achievement_id only, so any row sharing the id counts; a null
	 * achievement returns false.
	 */
	public boolean isAchievementExist(final Achievement achievement) {
		boolean isExist = false;
		if (achievement != null) {
			ContentResolver resolver = getContext().getContentResolver();
			Cursor cursor = resolver.query(
					Achievement.CONTENT_URI_ACHIEVEMENT, null,
					"achievement_id=?",
					new String[] { achievement.getAchievementId() }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					isExist = true;
				}
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Existence is decided by the numeric _id of the task; a null task returns false.
	 */
	public boolean isScoreTaskExist(final ScoreTask scoreTask) {
		boolean isExist = false;
		if (scoreTask != null) {
			ContentResolver resolver = getContext().getContentResolver();
			Cursor cursor = resolver
					.query(ScoreTask.CONTENT_URI_SCOER_TASK,
							null,
							"_id="
									+ scoreTask.getId(), null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					isExist = true;
				}
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Returns null when no row has this _id.
	 */
	public ScoreTask queryScoreTask(long scoreId) {
		ScoreTask scoreTask = null;
		ContentResolver contentResolver = getContext().getContentResolver();
		Cursor cursor = contentResolver.query(
				ScoreTask.CONTENT_URI_SCOER_TASK, null,
				"_id=" + scoreId,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				scoreTask = createScoreTask(cursor);
			}
			cursor.close();
		}
		return scoreTask;
	}

	/**
	 * The user_name column fills the task's player name, matching how buildScoreTaskValues writes
	 * it.
	 */
	private ScoreTask createScoreTask(Cursor cursor) {
		ScoreTask scoreTask = new ScoreTask();
		scoreTask
				.setCreateDate(cursor.getLong(cursor
						.getColumnIndex("create_date")));
		scoreTask
				.setId(cursor.getLong(cursor
						.getColumnIndex("_id")));
		scoreTask
				.setLastModify(cursor.getLong(cursor
						.getColumnIndex("last_modify")));
		scoreTask
				.setLeaderboardId(cursor.getString(cursor
						.getColumnIndex("leaderboard_id")));
		scoreTask
				.setLocation(cursor.getString(cursor
						.getColumnIndex("location")));
		scoreTask
				.setRetryCount(cursor.getInt(cursor
						.getColumnIndex("retry_count")));
		scoreTask.setScore(cursor.getLong(cursor
				.getColumnIndex("score")));
		scoreTask.setUserId(cursor.getString(cursor
				.getColumnIndex("user_id")));

		scoreTask
				.setPlayerName(cursor.getString(cursor
						.getColumnIndex("user_name")));
		return scoreTask;
	}

	/**
	 * Returns every task row whose user_id equals the argument, in provider order; no rows gives
	 * an empty list.
	 */
	public List<ScoreTask> queryScoreTaskByUserId(final String userId) {
		List<ScoreTask> scoreTaskList = new ArrayList<ScoreTask>();
		ContentResolver resolver = getContext().getContentResolver();
		Cursor cursor = resolver
				.query(ScoreTask.CONTENT_URI_SCOER_TASK,
						null,
						"user_id=?",
						new String[] { userId }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ScoreTask scoreTask = createScoreTask(cursor);
				scoreTaskList.add(scoreTask);
			}
			cursor.close();
		}
		return scoreTaskList;
	}

	/**
	 * Returns every score task in the provider's default order.
	 */
	public List<ScoreTask> queryAllScoreTask() {
		List<ScoreTask> scoreTaskList = new ArrayList<ScoreTask>();
		ContentResolver resolver = getContext().getContentResolver();
		Cursor cursor = resolver.query(ScoreTask.CONTENT_URI_SCOER_TASK, null,
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ScoreTask scoreTask = createScoreTask(cursor);
				scoreTaskList.add(scoreTask);
			}
			cursor.close();
		}
		return scoreTaskList;
	}

	public boolean insertScoreTask(final ScoreTask scoreTask) {
		boolean isSucc = false;
		if (scoreTask != null) {
			ContentResolver resolver = getContext().getContentResolver();
			// The creation time is set on the caller's object before the values are built, so the
			// row and the object agree.
			scoreTask.setCreateDate(new Date().getTime());
			Uri uri = resolver.insert(ScoreTask.CONTENT_URI_SCOER_TASK,
					buildScoreTaskValues(scoreTask));
			if (uri != null) {
				isSucc = true;
			}
		}
		return isSucc;
	}

	/**
	 * Shared by insert and update: every column is written from the object, including retry_count,
	 * except last_modify, which always takes the current time.
	 */
	private ContentValues buildScoreTaskValues(final ScoreTask scoreTask) {
		ContentValues values = new ContentValues();
		values.put("create_date",
				scoreTask.getCreateDate());
		values.put("last_modify",
				new Date().getTime());
		values.put("leaderboard_id",
				scoreTask.getLeaderboardId());
		values.put("location",
				scoreTask.getLocation());
		values.put("retry_count",
				scoreTask.getRetryCount());
		values.put("score",
				scoreTask.getScore());
		values.put("user_id",
				scoreTask.getUserId());

		values.put("user_name",
				scoreTask.getPlayerName());
		return values;
	}

	/**
	 * Rows are matched by the task's numeric _id; true only if a row changed.
	 */
	public boolean updateScoreTask(final ScoreTask scoreTask) {
		boolean isSucc = false;
		if (scoreTask != null) {
			ContentResolver resolver = getContext().getContentResolver();
			int rowUpdated = resolver
					.update(ScoreTask.CONTENT_URI_SCOER_TASK,
							buildScoreTaskValues(scoreTask),
							"_id="
									+ scoreTask.getId(), null);

			if (rowUpdated > 0) {
				isSucc = true;
			}
		}
		return isSucc;
	}

	/**
	 * A null task returns false; otherwise deletion goes by the task's _id.
	 */
	public boolean deleteScoreTask(final ScoreTask scoreTask) {
		boolean isSucc = false;
		if (scoreTask != null) {
			isSucc = deleteScoreTaskById(scoreTask.getId());
		}
		return isSucc;
	}

	public boolean deleteScoreTaskById(final long id) {
		boolean isSucc = false;
		ContentResolver resolver = getContext().getContentResolver();
		int rowDeleted = resolver.delete(ScoreTask.CONTENT_URI_SCOER_TASK,
				"_id=" + id, null);
		// Zero rows deleted, such as for an unknown id, is reported as false.
		if (rowDeleted > 0) {
			isSucc = true;
		}
		return isSucc;
	}
}
