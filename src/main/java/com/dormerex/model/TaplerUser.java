/*
 * Holds one user's profile, counters, badges, message lists and friend lists as a serializable
 * model whose identity rests on mUserId alone: equals, hashCode and areEqual compare only that
 * string. The add* methods insert pages of data into the stored lists at a given index.
 * mergeOnlineData folds a freshly fetched copy of the same user into this one. When no nickname is
 * set, getNickName builds one from ANONYMOUS_PREFIX and the id, and the static helpers
 * isAnonymousUser and extraUserId recognise and unpack names of that form.
 */
package com.dormerex.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.Serializable;
import java.util.List;

/**
 * Tapler用户实体。
 */
@SdkExportModules(SdkModule.None)
public class TaplerUser implements Serializable {

	private static final long serialVersionUID = -1525593447575161416L;

	/** 匿名用户的前缀 */
	private static final String ANONYMOUS_PREFIX = "Tapler";

	/**
	 * Defaults to false; set through setCanFollow or copied unconditionally by mergeOnlineData.
	 */
	private boolean mCanFollow;
	/** 用户的ID */
	private String mUserId = "";
	/** 头像的ID */
	private int mAvatarId;
	/** 头像的URL */
	private String mAvatarUrl = "";
	/** 用户的头像 */
	private transient Drawable mAvatar;
	/** 用户名 */
	private CharSequence mNickName = "";
	/** 邮箱 */
	private String mEmail = "";
	/** 电话号码 */
	private String mPhone = "";
	/** 已获得徽章列表 */
	private List<TaplerUserBadge> mGrantedBadges;
	/** 性别 */
	private Gender mGender = Gender.Unknown;
	/** 积分 */
	private int mCredit;
	/** 市长数量 */
	private int mMayorshipCount;
	/** 最新的一个消息 */
	private TaplerMessage mLastestMessage;
	/** 我的消息列表 */
	private List<TaplerMessage> mPersonalNews;
	/** 关注者的消息 */
	private List<TaplerMessage> mFollowingNews;
	/** 关注者数量 */
	private int mFolloweeCount;
	/** 我的关注者列表 */
	private List<TaplerFriend> mFollowees;
	/** 粉丝数量 */
	private int mFollowerCount;
	/** 我的粉丝列表 */
	private List<TaplerFriend> mFollowers;
	/**
	 * Defaults to None; isRegisted treats Registered as registered regardless of email and
	 * nickname.
	 */
	private TaplerType mTaplerType = TaplerType.None;
	private String[] mGuids;

	public TaplerUser() {
		super();
	}

	/**
	 * 添加关注者消息
	 * 
	 * @param news
	 */
	public final void addFollowingNews(int startIndex, List<TaplerMessage> news) {
		// startIndex only matters when both lists exist, and then it must lie within 0..size of
		// the stored list or List.addAll throws. Otherwise the incoming list replaces the stored
		// one, so a null argument clears it.
		if (mFollowingNews != null && news != null) {
			mFollowingNews.addAll(startIndex, news);
		} else {
			setFollowingNews(news);
		}
	}

	/**
	 * 添加集合
	 * 
	 * @param followees
	 */
	public final void addFollowees(int startIndex, List<TaplerFriend> followees) {
		// Same insert-or-replace rule as addFollowingNews.
		if (mFollowees != null && followees != null) {
			mFollowees.addAll(startIndex, followees);
		} else {
			setFollowees(followees);
		}
	}

	/**
	 * 添加集合
	 * 
	 * @param followers
	 */
	public final void addFollowers(int startIndex, List<TaplerFriend> followers) {
		// Same insert-or-replace rule as addFollowingNews.
		if (mFollowers != null && followers != null) {
			mFollowers.addAll(startIndex, followers);
		} else {
			setFollowers(followers);
		}
	}

	/**
	 * 添加个人News
	 * 
	 * @param news
	 */
	public final void addPersonalNews(int startIndex, List<TaplerMessage> news) {
		// Same insert-or-replace rule as addFollowingNews.
		if (mPersonalNews != null && news != null) {
			mPersonalNews.addAll(startIndex, news);
		} else {
			setPersonalNews(news);
		}
	}

	public boolean equals(Object other) {
		if (other == null) {
			return false;
		} else if (other instanceof TaplerUser) {
			TaplerUser user = (TaplerUser) other;
			// Case-sensitive, unlike the id match in mergeOnlineData; hashCode uses the same
			// field, so equal users hash alike.
			return mUserId.equals(user.getUserId());
		}
		return false;
	}

	/**
	 * 获取关注中的消息列表
	 * 
	 * @return
	 */
	public final List<TaplerMessage> getFollowingNews() {
		return mFollowingNews;
	}

	public Drawable getAvatar() {
		// mAvatar is transient, so it is null after deserialization until setAvatar is called
		// again.
		return mAvatar;
	}

	/**
	 * 获取用户大头像Url
	 * 
	 * @return
	 */
	public final String getAvatarUrl() {
		return mAvatarUrl;
	}

	public final int getCredit() {
		return mCredit;
	}

	public int getMayorshipCount() {
		return mMayorshipCount;
	}

	/**
	 * 获取关注者数量
	 * 
	 * @return
	 */
	public final int getFolloweeCount() {
		return mFolloweeCount;
	}

	/**
	 * 获取关注者列表
	 * 
	 * @return
	 */
	public final List<TaplerFriend> getFollowees() {
		return mFollowees;
	}

	/**
	 * 获取粉丝数量
	 * 
	 * @return
	 */
	public final int getFollowerCount() {
		return mFollowerCount;
	}

	/**
	 * 获取粉丝列表
	 * 
	 * @return
	 */
	public final List<TaplerFriend> getFollowers() {
		return mFollowers;
	}

	public final List<TaplerUserBadge> getGrantedBadges() {
		return mGrantedBadges;
	}

	public int getGrantedBadgeCount() {
		// A missing list counts as zero badges.
		if (mGrantedBadges == null)
			return 0;

		return mGrantedBadges.size();
	}

	public final TaplerMessage getLastestMessage() {
		return mLastestMessage;
	}

	/**
	 * 获取用户的标题
	 * 
	 * @return
	 */
	public final CharSequence getNickName() {
		// Lazily names an unnamed user after its id and caches the result, e.g. id 42 gives
		// Tapler42; when both are empty, the empty name is returned.
		if (TextUtils.isEmpty(mNickName)) {
			if (!TextUtils.isEmpty(mUserId))
				mNickName = formatTaplerNickName(mUserId);
		}
		return mNickName;
	}

	/**
	 * 获取自己的消息列表
	 * 
	 * @return
	 */
	public final List<TaplerMessage> getPersonalNews() {
		return mPersonalNews;
	}

	public final Gender getGender() {
		return mGender;
	}

	/**
	 * 获取用户ID
	 * 
	 * @return
	 */
	public final String getUserId() {
		return mUserId;
	}

	public String[] getGuids() {
		return mGuids;
	}

	public int hashCode() {
		return mUserId.hashCode();
	}

	/**
	 * 设置关注者的消息列表
	 * 
	 * @param news
	 */
	public final void setFollowingNews(List<TaplerMessage> news) {
		this.mFollowingNews = news;
	}

	public void setAvatar(Drawable avatar) {
		this.mAvatar = avatar;
	}

	/**
	 * 设置用户大头像的Url
	 * 
	 * @param avatar
	 */
	public final void setAvatarUrl(String avatar) {
		this.mAvatarUrl = avatar;
	}

	public final void setCredit(int credit) {
		this.mCredit = credit;
	}

	public void setMayorshipCount(int mayorshipCount) {
		this.mMayorshipCount = mayorshipCount;
	}

	public void setGuids(String[] guids) {
		this.mGuids = guids;
	}

	public void increaseCredit(int credit) {
		// Adds a delta, so a negative value lowers the credit.
		this.mCredit += credit;
	}

	public void mergeBadges(List<TaplerUserBadge> badges) {
		// Appends only when a list already exists and does no duplicate check; otherwise the
		// badges are not kept, and a list is started only through setGrantedBadges.
		if (mGrantedBadges != null && badges != null) {
			mGrantedBadges.addAll(badges);
		}
	}

	/**
	 * 设置关注者数量
	 * 
	 * @param followeeCount
	 */
	public final void setFolloweeCount(int followeeCount) {
		this.mFolloweeCount = followeeCount;
	}

	/**
	 * 设置关注者的列表
	 * 
	 * @param followees
	 */
	public final void setFollowees(List<TaplerFriend> followees) {
		this.mFollowees = followees;
	}

	/**
	 * 设置粉丝数量
	 * 
	 * @param followerCount
	 */
	public final void setFollowerCount(int followerCount) {
		this.mFollowerCount = followerCount;
	}

	/**
	 * 设置粉丝列表
	 * 
	 * @param followers
	 */
	public final void setFollowers(List<TaplerFriend> followers) {
		this.mFollowers = followers;
	}

	public final void setGrantedBadges(List<TaplerUserBadge> taplerUserBadges) {
		this.mGrantedBadges = taplerUserBadges;
	}

	public final void setLastestMessage(TaplerMessage message) {
		mLastestMessage = message;
	}

	/**
	 * 设置用户的标题
	 * 
	 * @param nickName
	 */
	public final void setNickName(CharSequence nickName) {
		mNickName = nickName;
	}

	/**
	 * 设置消息列表
	 * 
	 * @param news
	 */
	public final void setPersonalNews(List<TaplerMessage> news) {
		this.mPersonalNews = news;
	}

	public final void setGender(Gender gender) {
		mGender = gender;
	}

	/**
	 * 设置登录用户的ID
	 * 
	 * @param userId
	 */
	public final void setUserId(String userId) {
		mUserId = userId;
	}

	public String toString() {
		// Reads the field directly, so it shows the generated anonymous name only after
		// getNickName has filled it in.
		return mNickName.toString();
	}

	/**
	 * 合并在线数据
	 * 
	 * @param onlineUser
	 */
	public final void mergeOnlineData(TaplerUser onlineUser) {
		// Only a copy with the same id, compared ignoring case, is merged. Numbers overwrite only
		// when positive, strings only when non-empty and objects only when non-null, so a zero or
		// missing value in the copy keeps the local one.
		if (onlineUser != null && mUserId.equalsIgnoreCase(onlineUser.mUserId)) {
			if (onlineUser.mAvatarId > 0)
				setAvatarId(onlineUser.mAvatarId);
			// Any non-null URL overwrites, including an empty one.
			if (onlineUser.mAvatarUrl != null) {
				setAvatarUrl(onlineUser.mAvatarUrl);
			}
			if (onlineUser.mCredit > 0)
				mCredit = onlineUser.mCredit;
			if (onlineUser.mMayorshipCount > 0)
				mMayorshipCount = onlineUser.mMayorshipCount;
			if (!TextUtils.isEmpty(onlineUser.mEmail))
				mEmail = onlineUser.mEmail;
			if (onlineUser.mFolloweeCount > 0)
				mFolloweeCount = onlineUser.mFolloweeCount;
			// Lists are taken by reference, so both users share them afterward.
			if (onlineUser.mFollowees != null)
				mFollowees = onlineUser.mFollowees;
			if (onlineUser.mFollowerCount > 0)
				mFollowerCount = onlineUser.mFollowerCount;
			if (onlineUser.mFollowers != null)
				mFollowers = onlineUser.mFollowers;
			if (onlineUser.mFollowingNews != null)
				mFollowingNews = onlineUser.mFollowingNews;
			if (onlineUser.mGender != null)
				setGender(onlineUser.mGender);
			if (onlineUser.mGrantedBadges != null)
				setGrantedBadges(onlineUser.mGrantedBadges);
			if (onlineUser.mLastestMessage != null)
				mLastestMessage = onlineUser.mLastestMessage;
			if (!TextUtils.isEmpty(onlineUser.mNickName))
				mNickName = onlineUser.mNickName;
			if (onlineUser.mPersonalNews != null)
				mPersonalNews = onlineUser.mPersonalNews;
			if (!TextUtils.isEmpty(onlineUser.mPhone))
				mPhone = onlineUser.mPhone;
			if (onlineUser.mTaplerType != null)
				mTaplerType = onlineUser.mTaplerType;
			if (onlineUser.mGuids != null)
				mGuids = onlineUser.mGuids;
			// Always copied, so the online value wins even when false.
			mCanFollow = onlineUser.canFollow();
		}
	}

	public final int getAvatarId() {
		return mAvatarId;
	}

	public final void setAvatarId(int avatarId) {
		this.mAvatarId = avatarId;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public TaplerType getTaplerType() {
		return mTaplerType;
	}

	public void setTaplerType(TaplerType taplerType) {
		this.mTaplerType = taplerType;
	}

	private static String formatTaplerNickName(String taplerId) {
		return ANONYMOUS_PREFIX + taplerId;
	}

	public static boolean isAnonymousUser(String nickName) {
		if (TextUtils.isEmpty(nickName))
			return true;

		// Both sides are lowered, so Tapler7 and TAPLER7 both match; a null or empty name counts
		// as anonymous.
		return nickName.toLowerCase().startsWith(ANONYMOUS_PREFIX.toLowerCase());
	}

	public static String extraUserId(String nickName) {
		String userId = "";
		nickName = nickName.toLowerCase();
		if (!TextUtils.isEmpty(nickName) && nickName.startsWith(ANONYMOUS_PREFIX.toLowerCase())) {
			// Removes every occurrence of the lowered prefix and keeps the rest only if it is all
			// digits: Tapler123 gives 123, TaplerBob gives an empty string.
			String id = nickName.replace(ANONYMOUS_PREFIX.toLowerCase(), "");
			if (TextUtils.isDigitsOnly(id))
				userId = id;
		}
		return userId;
	}

	public boolean isRegisted() {
		// A user counts as registered either by type or by having both an email and a nickname.
		// Because getNickName may fill mNickName from the id, calling it first can change this
		// result once an email is set.
		return TaplerType.Registered == mTaplerType
				|| (!TextUtils.isEmpty(mEmail) && !TextUtils.isEmpty(mNickName));
	}

	public void setCanFollow(boolean canFollow) {
		this.mCanFollow = canFollow;
	}

	public boolean canFollow() {
		return this.mCanFollow;
	}

	public static boolean areEqual(TaplerUser user1, TaplerUser user2) {
		// The same object, or both null, counts as equal; exactly one null does not.
		if (user1 == user2)
			return true;
		if (user1 == null || user2 == null)
			return false;

		return user1.mUserId.equals(user2.mUserId);
	}
}
