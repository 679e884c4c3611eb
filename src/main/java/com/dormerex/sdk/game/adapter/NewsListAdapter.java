/*
 * Shows a fixed list of news items, each row with a title, description, publish date and publisher
 * icon. The constructor turns further loading off and loadMoreItem returns null, so the list holds
 * only the items passed in. Both icons are loaded once in the constructor and picked per row by
 * publisher id. Each row keeps a ViewHolder in its tag, so the child views are looked up only when
 * that holder is first built.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.model.NewsItem;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AutoLoadAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SdkExportModules(SdkModule.News)
public class NewsListAdapter extends AutoLoadAdapter<NewsItem> {
    
    /**
     * Formats dates as a four-digit year, two-digit month and two-digit day joined by dots; one
     * instance serves every row bound in getView.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private final Drawable mAppIcon;
    private final Drawable mDormerexIcon;

    public NewsListAdapter(Context context, ImageManager imageManager, List<NewsItem> newsList) {
        super(context, imageManager, newsList);
        
        // Prevent autoload
        setHasMoreData(false);
        
        PackageManager pm = context.getPackageManager();
        // The host application's own icon, read through the package manager, shown for any item
        // not published under the dormerex publisher id.
        mAppIcon = context.getApplicationInfo().loadIcon(pm);
        mDormerexIcon = getDrawable("dormerex_icon");
    }

    /**
     * Returns true without doing anything, because news rows show no downloaded images;
     * isItemCached below does the same.
     */
    @Override
    public boolean doAction(NewsItem currentItem) {
        return true;
    }

    @Override
    public boolean isItemCached(NewsItem item) {
        return true;
    }

    @Override
    public List<NewsItem> loadMoreItem(int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        return null;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        NewsItem item = getItem(position);
        
        if (view == null) {
            view = inflateListItem("dormerex_news_item");
        }

        // Positions start at zero, so position 1 (the second row, even when counted from one) gets
        // the even-number background and position 0 gets the odd-number one.
        if ((position & 1) == 1) {
            view.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
        } else {
            view.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
        }
        
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.mPublisherIcon = (ImageView) view.findViewById(findViewIdByName("publisher_icon"));
            holder.mNewsTitle = (TextView) view.findViewById(findViewIdByName("news_title"));
            holder.mNewsDescription = (TextView) view.findViewById(findViewIdByName("news_description"));
            holder.mPublishDate = (TextView) view.findViewById(findViewIdByName("publish_date"));
        }

        holder.mNewsTitle.setText(item.getTitle());
        holder.mNewsDescription.setText(item.getDescription());
        // The create time is taken as milliseconds since the epoch, as Date(long) expects, and
        // rendered in the device's default time zone.
        holder.mPublishDate.setText(mDateFormat.format(new Date(item.getCreateTime())));
        // Calling equals on the constant means a null publisher id falls through to the app icon.
        if (GameIntent.DORMEREX_PUBLISHER_ID.equals(item.getPublisherId())) {
            holder.mPublisherIcon.setImageDrawable(mDormerexIcon);
        } else {
            holder.mPublisherIcon.setImageDrawable(mAppIcon);
        }
        view.setTag(holder);
        
        return view;
    }
    
    private class ViewHolder {
        public ImageView mPublisherIcon;
        public TextView mNewsTitle;
        public TextView mNewsDescription;
        public TextView mPublishDate;
    }
}
