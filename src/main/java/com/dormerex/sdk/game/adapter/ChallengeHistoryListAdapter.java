/*
 * Binds a paged list of challenges to rows that show both players' avatars, the square title, the
 * finish time, an outcome tag with the two names, and the stake gained or lost by the current
 * user. getView inflates or reuses a row, keeps its child views in a ViewHolder stored as the
 * row's tag, and hands each part to a fill helper. Avatars are only read from the image cache
 * here. doAction downloads them and isItemCached reports whether they are ready, and both skip
 * users with no avatar URL. loadMoreItem asks ChallengeCenter for the page that starts just past
 * the visible rows.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.game.ChallengeCenter;
import com.dormerex.model.Challenge;
import com.dormerex.model.ChallengeSquare;
import com.dormerex.model.ChallengeStatus;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.ImageManager;
import com.dormerex.util.Log;
import com.dormerex.view.AutoLoadAdapter;

import java.util.Date;
import java.util.List;

@SdkExportModules(SdkModule.Challenge)
public class ChallengeHistoryListAdapter extends AutoLoadAdapter<Challenge> {
	private final String TAG = ChallengeHistoryListAdapter.class
			.getSimpleName();

	public ChallengeHistoryListAdapter(Context context,
			ImageManager imageManager, List<Challenge> items) {
		super(context, imageManager, items);
	}

	/**
	 * This field initializer runs after super(...) returns, even though it is written below the
	 * constructor, so the base adapter is fully constructed before the inherited getDrawable is
	 * called.
	 */
	private final Drawable mDefaultUserIcon = getDrawable("dormerex_ic_default_user");

	/**
	 * Child views of one row, looked up once per inflated row and then kept as the row's tag, so a
	 * recycled row skips the findViewById calls.
	 */
	private class ViewHolder {
		public ImageView mCreatorIcon;
		public ImageView mReceiverIcon;

		public TextView mChallengeMode;
		public TextView mFinishTime;
		public TextView mWinnerName;
		public TextView mLoserName;
		public TextView mStake;
		public TextView mWinnerTag;
	}

	/**
	 * Fetches the creator's and the receiver's avatars. A missing user or an empty avatar URL
	 * downloads nothing for that user.
	 */
	@Override
	public boolean doAction(Challenge currentItem) {
		boolean result = true;
		TaplerUser creator = currentItem.getCreator();
		if (null != creator && !TextUtils.isEmpty(creator.getAvatarUrl())) {
			// The result is true only if every download that was attempted returned true, and true
			// when neither user has an avatar URL.
			result = mImageManager.downloadBitmap(creator.getAvatarUrl());
		}
		TaplerUser receiver = currentItem.getReceiver();
		if (null != receiver && !TextUtils.isEmpty(receiver.getAvatarUrl())) {
			// The download call comes before "&& result", so a failed creator download does not
			// short-circuit and skip the receiver's download.
			result = mImageManager.downloadBitmap(receiver.getAvatarUrl()) && result;
		}

		return result;
	}

	/**
	 * A missing user or an empty avatar URL counts as cached, so no download is waited on for
	 * that user.
	 */
	@Override
	public boolean isItemCached(Challenge iItem) {
		boolean result = true;

		TaplerUser creator = iItem.getCreator();
		if (null != creator) {
			String avatarUrl = creator.getAvatarUrl();
			if (!TextUtils.isEmpty(avatarUrl)) {
				result = mImageManager.isImageCacheValid(avatarUrl);
			}
		}
		TaplerUser receiver = iItem.getReceiver();
		if (null != receiver) {
			String avatarUrl = receiver.getAvatarUrl();
			if (!TextUtils.isEmpty(avatarUrl)) {
				result = mImageManager.isImageCacheValid(avatarUrl) && result;
			}
		}

		return result;
	}

	@Override
	public List<Challenge> loadMoreItem(int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The next page starts just past the last visible row: with first 10 and visible 8, the
		// cursor is 18, and up to getItemCountPerPage() challenges are requested from there.
		int cursor = firstVisibleItem + visibleItemCount;
		return ChallengeCenter.getUserChallengeHistory(cursor,
				getItemCountPerPage());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Challenge challenge = getItem(position);
		if (null == convertView) {
			convertView = inflateListItem("dormerex_history_item");
		}

		// Positions are zero-based, so index 1, 3, 5 get the even-number selector and index 0, 2,
		// 4 get the odd-number one, which alternates the row backgrounds.
		if ((position & 1) == 1) {
			convertView
					.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
		} else {
			convertView
					.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
		}

		// A freshly inflated row has no tag, so the holder is built here once. The tag is only
		// attached at the end of the method, after binding.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (null == holder) {
			holder = new ViewHolder();

			holder.mCreatorIcon = (ImageView) convertView
					.findViewById(findViewIdByName("creator_icon"));
			holder.mReceiverIcon = (ImageView) convertView
					.findViewById(findViewIdByName("receiver_icon"));
			holder.mChallengeMode = (TextView) convertView
					.findViewById(findViewIdByName("challenge_mode"));
			holder.mFinishTime = (TextView) convertView
					.findViewById(findViewIdByName("finished_time"));
			holder.mWinnerName = (TextView) convertView
					.findViewById(findViewIdByName("winner_name"));
			holder.mLoserName = (TextView) convertView
					.findViewById(findViewIdByName("loser_name"));
			holder.mStake = (TextView) convertView
					.findViewById(findViewIdByName("stake"));
			holder.mWinnerTag = (TextView) convertView
					.findViewById(findViewIdByName("winner"));
		}
		// bind finish time with textview in view holder
		ChallengeStatus challengeStatus = challenge.getStatus();
		// Only completed challenges show a finish time, with getCompleteTime read as epoch
		// milliseconds as the Date constructor expects. Every other status hides the view, so a
		// recycled row drops its old time.
		if (challengeStatus == ChallengeStatus.Completed) {
			holder.mFinishTime.setVisibility(View.VISIBLE);
			holder.mFinishTime.setText(getString("dormerex_finished_in",
					Challenge.sDateFormat.format(new Date(challenge
							.getCompleteTime()))));
		} else {
			holder.mFinishTime.setVisibility(View.GONE);
		}
		// bind challenge square title with textview in view holder
		ChallengeSquare square = ChallengeCenter.getRegistedChallengeSquare(challenge
				.getSquareId());
		// A square id that ChallengeCenter has not registered hides the mode label instead of
		// leaving a blank one.
		if (null != square) {
			holder.mChallengeMode.setVisibility(View.VISIBLE);
			holder.mChallengeMode.setText(square.getSquareTitle());
		} else {
			holder.mChallengeMode.setVisibility(View.GONE);
		}

		TaplerUser creator = challenge.getCreator();
		TaplerUser receiver = challenge.getReceiver();
		// bind stake textview of current user in history item
		fillStake(challenge, holder.mStake);
		// bind challenge creator's avatar to imageview in view holder
		fillCreatorAvatra(challenge, holder.mCreatorIcon, creator);

		// bind challenge receiver's avatar to imageview in view holder
		fillReceiverAvatra(challenge, holder.mReceiverIcon, receiver);

		fillWinnerOrLoserName(holder.mWinnerTag, holder.mWinnerName,
				holder.mLoserName, challenge);

		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Shows the stake from the current user's side. A matching loss shows "-stake". A matching win
	 * shows "+" with stake*2*3/4 in integer arithmetic: stake 10 gives 20*3=60, 60/4=15, so "+15",
	 * and stake 5 gives 30/4, so "+7". A draw, and any other pairing of result and role, shows the
	 * bare stake.
	 */
	private void fillStake(Challenge challenge, TextView view) {
		int stakeResult = challenge.getResult();
		Log.d(TAG, "Challenge Result = " + stakeResult);
		TaplerUser creator = challenge.getCreator();
		TaplerOwner currentUser = TaplerCredentialManager.getInstance()
				.getCurrentUser();
		// isCreator is false when either the creator or the current user is missing, so such a
		// challenge is matched against the receiver-side results.
		boolean isCreator = isCurrentUserCreator(creator, currentUser);
		if (stakeResult == Challenge.RESULT_CREATOR_LOSE && isCreator) {
			view.setText("-" + challenge.getStake());
		} else if (stakeResult == Challenge.RESULT_CREATOR_WIN && isCreator) {
			view.setText("+" + challenge.getStake() * 2 * 3 / 4);
		} else if (stakeResult == Challenge.RESULT_RECEIVER_WIN && !isCreator) {
			view.setText("+" + challenge.getStake() * 2 * 3 / 4);
		} else if (stakeResult == Challenge.RESULT_RECEIVER_LOSE && !isCreator) {
			view.setText("-" + challenge.getStake());
		} else if (stakeResult == Challenge.RESULT_DRAW) {
			view.setText(String.valueOf(challenge.getStake()));
		} else {
			view.setText(String.valueOf(challenge.getStake()));
		}
	}

	private boolean isCurrentUserCreator(TaplerUser creator,
			TaplerOwner currentUser) {
		boolean result = false;
		if (null != creator && null != currentUser) {
			result = creator.getUserId().equals(currentUser.getUserId());
		}

		return result;
	}

	/**
	 * Draw, accepted and expired challenges put the creator in the winner slot and the receiver in
	 * the loser slot, and differ only in the tag text. A receiver win swaps the two, so the
	 * receiver is listed as winner. A missing user shows the n/a text in its slot.
	 */
	private void fillWinnerOrLoserName(TextView winnerTag,
			TextView currentWinner, TextView currentLoser, Challenge challenge) {
		int result = challenge.getResult();
		TaplerUser creator = challenge.getCreator();
		TaplerUser receiver = challenge.getReceiver();
		ChallengeStatus status = challenge.getStatus();
		Log.d(TAG, "Challenge Statue = " + status);
		// For any other status, or a completed challenge with a result outside 1 to 3, the three
		// views stay empty.
		winnerTag.setText("");
		// The reset matters because getView reuses convertView, so text from a previously bound
		// challenge would otherwise stay on screen.
		currentWinner.setText("");
		currentLoser.setText("");
		if (status == ChallengeStatus.Completed) {
			if (result == Challenge.RESULT_DRAW) {
				winnerTag.setText(getText("dormerex_draw_tips"));
				if (null != creator) {
					currentWinner.setText(creator.getNickName());
				} else {
					currentWinner.setText(getText("dormerex_n_a"));
				}
				if (null != receiver) {
					currentLoser.setText(receiver.getNickName());
				} else {
					currentLoser.setText(getText("dormerex_n_a"));
				}

			} else if (result == Challenge.RESULT_CREATOR_WIN) {
				winnerTag.setText(getText("dormerex_winner"));
				if (null != creator) {
					currentWinner.setText(creator.getNickName());
				} else {
					currentWinner.setText(getText("dormerex_n_a"));
				}
				if (null != receiver) {
					currentLoser.setText(receiver.getNickName());
				} else {
					currentLoser.setText(getText("dormerex_n_a"));
				}
			} else if (result == Challenge.RESULT_RECEIVER_WIN) {
				winnerTag.setText(getText("dormerex_winner"));
				if (null != receiver) {
					currentWinner.setText(receiver.getNickName());
				} else {
					currentWinner.setText(getText("dormerex_n_a"));
				}
				if (null != creator) {
					currentLoser.setText(creator.getNickName());
				} else {
					currentLoser.setText(getText("dormerex_n_a"));
				}
			}
		} else if (status == ChallengeStatus.Accepted) {
			winnerTag.setText(getText("dormerex_ongoing"));
			if (null != creator) {
				currentWinner.setText(creator.getNickName());
			} else {
				currentWinner.setText(getText("dormerex_n_a"));
			}
			if (null != receiver) {
				currentLoser.setText(receiver.getNickName());
			} else {
				currentLoser.setText(getText("dormerex_n_a"));
			}
		} else if (status == ChallengeStatus.Expired) {
			winnerTag.setText(getText("dormerex_expired"));
			if (null != creator) {
				currentWinner.setText(creator.getNickName());
			} else {
				currentWinner.setText(getText("dormerex_n_a"));
			}
			if (null != receiver) {
				currentLoser.setText(receiver.getNickName());
			} else {
				currentLoser.setText(getText("dormerex_n_a"));
			}
		}
	}

	/**
	 * Sets the creator's avatar as the view background. With no avatar URL, a built-in icon is
	 * looked up by the numeric avatar id. With a URL, the bitmap is read only if the cache holds a
	 * valid copy. Each miss falls back to the shared default icon, and nothing is downloaded here.
	 */
	private void fillCreatorAvatra(Challenge challenge,
			ImageView creatorIconView, TaplerUser creator) {
		// bind challenge creator's avatar to imageview in view holder
		if (null != creator) {
			if (TextUtils.isEmpty(creator.getAvatarUrl())) {
				String avatarId = String.valueOf(creator.getAvatarId());
				Bitmap icon = mImageManager.parseUserIconById(avatarId);
				if (null != icon) {
					creatorIconView.setBackgroundDrawable(new BitmapDrawable(
							icon));
				} else {
					creatorIconView.setBackgroundDrawable(mDefaultUserIcon);
				}
			} else {
				// An uncached URL shows the default icon for now. The real image can only appear
				// after doAction has cached it and the row is bound again.
				if (mImageManager.isImageCacheValid(creator.getAvatarUrl())) {
					Bitmap creatorIcon = loadImage(creator.getAvatarUrl());
					if (null != creatorIcon) {
						creatorIconView.setBackgroundDrawable(new BitmapDrawable(
								creatorIcon));
					} else {
						creatorIconView
								.setBackgroundDrawable(mDefaultUserIcon);
					}
				} else {
					creatorIconView.setBackgroundDrawable(mDefaultUserIcon);
				}
			}
		} else {
			creatorIconView.setBackgroundDrawable(mDefaultUserIcon);
		}
	}

	/**
	 * Same lookup order and fallbacks as fillCreatorAvatra, applied to the receiver.
	 */
	private void fillReceiverAvatra(Challenge challenge,
			ImageView receiverIconView, TaplerUser receiver) {
		if (null != receiver) {
			if (TextUtils.isEmpty(receiver.getAvatarUrl())) {
				String avatarId = String.valueOf(receiver.getAvatarId());
				Bitmap icon = mImageManager.parseUserIconById(avatarId);
				if (null != icon) {
					receiverIconView.setBackgroundDrawable(new BitmapDrawable(
							icon));
				} else {
					receiverIconView.setBackgroundDrawable(mDefaultUserIcon);
				}
			} else {
				if (mImageManager.isImageCacheValid(receiver.getAvatarUrl())) {
					Bitmap receiverIcon = loadImage(receiver.getAvatarUrl());
					if (null != receiverIcon) {
						receiverIconView.setBackgroundDrawable(new BitmapDrawable(
								receiverIcon));
					} else {
						receiverIconView
								.setBackgroundDrawable(mDefaultUserIcon);
					}
				} else {
					receiverIconView.setBackgroundDrawable(mDefaultUserIcon);
				}
			}
		} else {
			receiverIconView
					.setBackgroundDrawable(mDefaultUserIcon);
		}
	}

}
