/*
 * Keeps leaderboards and their ranking items in the on-device game database, implementing the
 * local leaderboard service on top of the GameDataManager singleton. Each call fetches that
 * singleton and delegates to it. A board's stored sort order decides how its rankings and a user's
 * top item are ordered. ensureLeaderboard should run before rankings are read, since getRankings
 * gives an empty list and logs an error when the board row is absent.
 */
package com.dormerex.managers.game;

import android.text.TextUtils;

import com.dormerex.database.GameDataManager;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.SortOrder;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.game.LocalLeaderboardService;
import com.dormerex.util.Log;

import java.util.ArrayList;
import java.util.List;

@SdkExportModules(SdkModule.Leaderboard)
public class LocalLeaderboardManager implements LocalLeaderboardService {
	private static LocalLeaderboardManager sInstance;
	private final String TAG = LocalLeaderboardManager.class.getSimpleName();
	
	/**
	 * Created lazily on first call with no arguments; unlike the online manager it needs no init
	 * step.
	 */
	public final static synchronized LocalLeaderboardManager getInstance() {
		if(sInstance == null) {
			sInstance = new LocalLeaderboardManager();
		}
		return sInstance;
	}
	
	private LocalLeaderboardManager() {
	}

	@Override
	public List<GameLeaderboard> getLeaderboards(String currentGameId) {
		final GameDataManager gameDataManager = GameDataManager.getInstance();
		// Returns every leaderboard row in the local database.
		return gameDataManager.queryAllLeaderboards();
	}

	/**
	 * Clear all ranking items of the specified leaderboard
	 * @param boardId
	 * @return true means operation is success,otherwise is fail
	 */
	public boolean clearRankItems(String boardId) {
		final GameDataManager gameDataManager = GameDataManager.getInstance();
		return gameDataManager.deleteRankingItemByLeaderboardId(boardId);
	}
	
	public List<GameLeaderboard> getLeaderboards() {
		return getLeaderboards(null);
	}

	/**
	 * Return the top ranking item owned by the specified user
	 */
	@Override
	public GameRankingItem getUserRank(TaplerOwner user, String boardId, String dateRange) {
		GameRankingItem item = null;
		// A null user or empty board id skips the query and returns null.
		if(user != null && !TextUtils.isEmpty(boardId)) {
			SortOrder order = null;
			final GameDataManager gameDataManager = GameDataManager.getInstance();
			GameLeaderboard board = gameDataManager.queryLeaderboardByLeaderboardId(boardId);
			// When the board row is missing, the order stays null and is still passed to
			// queryTopRankItem.
			if(board != null) {
				order = board.getSortOrder();
			} 
			// Items are matched to the user by the text of the nickname, not by an id.
			item = gameDataManager.queryTopRankItem(boardId, user.getNickName().toString(), order);
		}
		return item;
	}

	/**
	 * In LocalLeaderboardManager,dateRange param is useless
	 */
	@Override
	public List<GameRankingItem> getRankings(TaplerOwner user, String boardId, String dateRange, int offset, int limit) {
		List<GameRankingItem> list = new ArrayList<GameRankingItem>();
		final GameDataManager gameDataManager = GameDataManager.getInstance();
		final GameLeaderboard board = gameDataManager.queryLeaderboardByLeaderboardId(boardId);
		Log.d(TAG, "Query Leaderboard From :" + boardId," leaderboard="+ board);
		// A missing board yields the empty list created above plus an error log; otherwise the
		// list is queried with the board's stored sort order.
		if(board != null) {
			list = gameDataManager.queryRankingItemByLeaderboard(boardId, board.getSortOrder());
		} else {
			Log.e(TAG, "Local leaderboards" + boardId + " not exist, Please call LeaderboardCenter.ensureLocalLeaderboard on the begining of launching activity...");
		}
		return list;
	}

	/**
	 * Get an list ranking items for particular board.
	 * @param boardId
	 * @return An list of items or an empty list for given game.
	 */
	public List<GameRankingItem> getRankings(String boardId) {
		// Passes a null user and date range with offset and limit 0, so only the board id drives
		// the result.
		return getRankings(null, boardId, null, 0, 0);
	}
	
	/**
	 * Add a new ranking item to the specified leaderboard
	 */
	@Override
	public boolean submitScore(TaplerOwner user, String boardId, long score, String extra) {
		final GameDataManager gameDataManager = GameDataManager.getInstance();
		final GameRankingItem item = new GameRankingItem();
		// The extra string is stored as the item's location.
		item.setLocation(extra);
		item.setScore(score);
		item.setUser(user);
		item.setLeaderboardId(boardId);
		return gameDataManager.insertRankingItem(item);
	}

	@Override
	public GameLeaderboard ensureLeaderboard(String boardId, String boardName, SortOrder order) {
		final GameDataManager gameDataManager = GameDataManager.getInstance();
		GameLeaderboard board = gameDataManager.queryLeaderboardByLeaderboardId(boardId);
		Log.d(TAG, "ensure leaderboard :" + boardId);
		// Existing boards keep their id and versions and only get a new name and order; new boards
		// start active with start and end versions 0.
		if(board != null) {
			board.setDisplayText(boardName);
			board.setSortOrder(order);
			gameDataManager.updateLeaderboard(board);
		} else {
			board = new GameLeaderboard();
			board.setActivie(true);
			board.setDisplayText(boardName);
			board.setEndVersion(0);
			board.setLeaderboardId(boardId);
			board.setSortOrder(order);
			board.setStartVersion(0);
			gameDataManager.insertLeaderboard(board);
		}
		return board;
	}

	@Override
	public void deleteLeaderboard(String boardId) {
		final GameDataManager gameDataManager = GameDataManager.getInstance();
		gameDataManager.deleteLeaderboardByLeaderboardId(boardId);
	}

}
