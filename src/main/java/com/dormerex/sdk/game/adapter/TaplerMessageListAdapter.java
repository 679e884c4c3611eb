/*
 * Base for message lists: each row shows the creator's name, the message text with tappable links
 * and its time span, with the avatar hidden. Paging goes to the abstract loadMoreTaplerMessage,
 * which a subclass implements to fetch a page from a start index. No images are downloaded, so
 * doAction and isItemCached both just return true.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.model.TaplerMessage;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AutoLoadAdapter;

import java.util.List;

@SdkExportModules(SdkModule.None)
public abstract class TaplerMessageListAdapter extends AutoLoadAdapter<TaplerMessage> {

    public TaplerMessageListAdapter(Context context, ImageManager imageManager,
            List<TaplerMessage> activityList) {
        super(context, imageManager, activityList);
    }

    @Override
    public boolean doAction(TaplerMessage currentItem) {
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TaplerMessage item = getItem(position);
        
        if (view == null) {
            view = inflateListItem("dormerex_tapler_list_item", null);
        }
        
        if ((position & 1) == 1) {
            view.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
        } else {
            view.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
        }
        
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.mIcon = (ImageView) view.findViewById(findViewIdByName("avatar"));
            holder.mName = (TextView) view.findViewById(findViewIdByName("name"));
            holder.mActivity = (TextView) view.findViewById(findViewIdByName("activity"));
            holder.mCreateTime = (TextView) view.findViewById(findViewIdByName("creatime"));
        }

        // The shared row layout has an avatar slot, but messages show none, so it is hidden on
        // every bind.
        holder.mIcon.setVisibility(View.GONE);
        holder.mName.setText(item.getMessageCreator());
        // LinkMovementMethod makes links in the message text respond to taps.
        holder.mActivity.setMovementMethod(LinkMovementMethod.getInstance());
        holder.mActivity.setText(item.getMessage());
        // The message's time span string is shown as it is, with no formatting here.
        holder.mCreateTime.setText(item.getTimeSpan());
        
        view.setTag(holder);
        return view;
    }

    @Override
    public boolean isItemCached(TaplerMessage item) {
        return true;
    }

    @Override
    public List<TaplerMessage> loadMoreItem(int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // The index just past the visible rows: with the first visible row at 5 and 10 rows
        // visible, the page starts at 15.
        int startIndex = firstVisibleItem + visibleItemCount;
        return loadMoreTaplerMessage(startIndex, getItemCountPerPage());
    }

    /**
     * Receives the index just past the visible rows and getItemCountPerPage() as the page size;
     * whatever it returns is handed back from loadMoreItem.
     */
    public abstract List<TaplerMessage> loadMoreTaplerMessage(int startIndex, int itemCount);
    
    private class ViewHolder {
        public ImageView mIcon;
        public TextView mName;
        public TextView mActivity;
        public TextView mCreateTime;
    }
}
