package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseArrayAdapter;
import com.dormerex.util.ImageManager;

import java.util.List;

/**
 * The Class UserIconAdapter, user icon list holder.
 *
 */
@SdkExportModules(SdkModule.None)
public class UserIconAdapter extends BaseArrayAdapter<String> {

    /** The image manager. */
	private final ImageManager mImageManager = ImageManager.getInstance();

   /**
    * Instantiates a new user icon adapter.
    * @param context the context
    *  @param items the all items to show
    */
    public UserIconAdapter(Context context, List<String> items) {
        // 0 is passed as the layout resource because getView is overridden and inflates its row by
        // name.
        super(context, 0, items);
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = this.inflateListItem("dormerex_user_icon_item", null);
        } 
		String iconFile = getItem(position);
		// No holder is kept, so the icon view is looked up again on every bind.
		ImageView mUserIcon = (ImageView)convertView.findViewById(this.findViewIdByName("user_icon"));
		// Each item is an icon file name, and the bitmap is parsed again on every bind. Setting it
		// on every call also overwrites the icon a recycled row still shows.
		mUserIcon.setImageBitmap(mImageManager.parseUserIconByFileName(iconFile));
		return convertView;
    }
  
}
