/*
 * Shows each leaderboard's display text in a list row, with row backgrounds alternating by
 * position parity.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormerex.model.GameLeaderboard;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseArrayAdapter;

import java.util.List;

@SdkExportModules(SdkModule.Leaderboard)
public class LeaderbordsAdapter extends BaseArrayAdapter<GameLeaderboard> {
	public LeaderbordsAdapter(Context context, List<GameLeaderboard> items) {
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameLeaderboard board = getItem(position);
		if (null == convertView) {
			convertView = inflateListItem("dormerex_leaderboard_item");
		}

		// No view holder is kept, so the text view is looked up by name on every call, including
		// for recycled rows.
		TextView text = (TextView) convertView.findViewById(findViewIdByName("mode_name"));
		text.setText(board.getDisplayText());
		// Index 1, 3, … take the even-number selector and index 0, 2, … take the odd-number one.
		if ((position & 1) == 1) {
			convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
		} else {
			convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
		}
		return convertView;
	}
}
