/*
 * Lists the challenges returned by ChallengeCenter.getUserChallenges, each row showing the shout,
 * the acceptance deadline or an out-of-date mark, the square title and the stake. Rows are bound
 * through a ViewHolder kept as the view's tag. Only the creator's avatar is tracked, by doAction
 * and isItemCached. loadMoreItem fetches the next page from ChallengeCenter, starting after the
 * visible rows.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.managers.game.ChallengeCenter;
import com.dormerex.model.Challenge;
import com.dormerex.model.ChallengeSquare;
import com.dormerex.model.ChallengeStatus;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.ImageManager;
import com.dormerex.util.Log;
import com.dormerex.view.AutoLoadAdapter;

import java.util.Date;
import java.util.List;

@SdkExportModules(SdkModule.Challenge)
public class MyChallengeListAdapter extends AutoLoadAdapter<Challenge> {

	public MyChallengeListAdapter(Context context, ImageManager imageManager,
			List<Challenge> items) {
		super(context, imageManager, items);
	}

	private final String TAG = MyChallengeListAdapter.class.getSimpleName();

	private class ViewHolder {
		public TextView mShout;
		public TextView mExpirationTime;
		public TextView mTime;
		/**
		 * the challenge square which challenge published.
		 */
		public TextView mSquareTitle;
		public TextView mStake;
		public ImageView mDivider;
	}

	/**
	 * Downloads only the creator's avatar and returns that call's result. A challenge without a
	 * creator reports success.
	 */
	@Override
	public boolean doAction(Challenge currentItem) {

		TaplerUser creator = currentItem.getCreator();
		if (null != creator) {
			return mImageManager.downloadBitmap(creator.getAvatarUrl());
		}

		return true;
	}

	/**
	 * A missing creator or an empty avatar URL counts as cached, so no download is awaited for it.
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

		return result;
	}

	@Override
	public List<Challenge> loadMoreItem(int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The next page starts right after the visible rows: first 4 and visible 5 give cursor 9.
		int newCursor = firstVisibleItem + visibleItemCount;
		return ChallengeCenter.getUserChallenges(newCursor, getItemCountPerPage());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Challenge challenge = getItem(position);
		if (null == convertView) {
			convertView = inflateListItem("dormerex_mycreation_item");
		}

		// Index 1, 3, … take the even-number selector and index 0, 2, … take the odd-number one.
		if ((position & 1) == 1) {
			convertView
					.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
		} else {
			convertView
					.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (null == holder) {
			holder = new ViewHolder();
			holder.mShout = (TextView) convertView
					.findViewById(findViewIdByName("shout"));
			holder.mExpirationTime = (TextView) convertView
					.findViewById(findViewIdByName("expiration_time"));
			holder.mTime = (TextView) convertView
					.findViewById(findViewIdByName("time"));
			holder.mSquareTitle = (TextView) convertView
					.findViewById(findViewIdByName("square_title"));
			holder.mStake = (TextView) convertView
					.findViewById(findViewIdByName("stake"));
			holder.mDivider = (ImageView) convertView
					.findViewById(findViewIdByName("divider"));

		}

		// bind challenge shout with textview
		Log.d(TAG, "challenge status = " + challenge.getStatus());
		holder.mShout.setText(challenge.getShout());

		// bind expired time with textview
		if (challenge.getStatus() == ChallengeStatus.Expired) {
			// Expired challenges replace the deadline with the out-of-date text in red. The other
			// branch resets the colour, so a recycled row does not keep the red.
			holder.mTime.setText(getText("dormerex_out_of_date"));
			holder.mTime.setTextColor(getColor("dormerex_red"));
		} else {
			// getAcceptDeadline is read as epoch milliseconds, as the Date constructor expects.
			holder.mTime.setText(Challenge.sDateFormat.format(new Date(
					challenge.getAcceptDeadline())));
			holder.mTime.setTextColor(getColor("dormerex_deep_dark"));
		}

		// bind challenge square title with textview
		ChallengeSquare challengeSquare
				= ChallengeCenter.getRegistedChallengeSquare(challenge.getSquareId());
		// The divider and the square title are shown or hidden together, so a row with no
		// registered square shows no separator.
		if (null != challengeSquare) {
			holder.mDivider.setVisibility(View.VISIBLE);
			holder.mSquareTitle.setVisibility(View.VISIBLE);
			holder.mSquareTitle.setText(challengeSquare.getSquareTitle());
		} else {
			holder.mDivider.setVisibility(View.GONE);
			holder.mSquareTitle.setVisibility(View.GONE);
		}

		// bind stake value with textview
		holder.mStake.setText(getString("dormerex_stake",
				String.valueOf(challenge.getStake())));

		// The tag is set after binding; on a recycled row it is the same holder that was read at
		// the start.
		convertView.setTag(holder);
		return convertView;
	}

}
