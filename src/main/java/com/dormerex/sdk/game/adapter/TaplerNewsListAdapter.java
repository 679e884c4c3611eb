package com.dormerex.sdk.game.adapter;

import android.content.Context;

import com.dormerex.model.TaplerMessage;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.businese.AbstractTaplerManager;
import com.dormerex.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The list adapter to display broadcast news.
 * 
 * 
 */
@SdkExportModules(SdkModule.None)
public class TaplerNewsListAdapter extends TaplerMessageListAdapter {

	/** The Tapler message load manager. */
	private final AbstractTaplerManager<TaplerMessage> mTaplerNewsManager;

	/**
	 * Instantiates a new tapler news list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param imageManager
	 *            the image manager
	 * @param itemList
	 *            the item list
	 * @param taplerNewsManager
	 *            the items loading manager
	 */
	public TaplerNewsListAdapter(Context context, ImageManager imageManager, List<TaplerMessage> itemList,
			AbstractTaplerManager<TaplerMessage> taplerNewsManager) {
		// Items are kept by the superclass; this class only adds how further pages are fetched.
		super(context, imageManager, itemList);
		mTaplerNewsManager = taplerNewsManager;
	}

	/* (non-Javadoc)
	 * @see com.dormerex.sdk.game.adapter.TaplerMessageListAdapter#loadMoreTaplerMessage(int, int)
	 */
	@Override
	public List<TaplerMessage> loadMoreTaplerMessage(int nextPageStartIndex, int itemCountPerPage) {

		//Load Tapler messages.
		List<TaplerMessage> moreTaplerMessagesList = new ArrayList<TaplerMessage>();
		// With no manager the result is an empty list, never null.
		if (mTaplerNewsManager != null) {
			// The manager's list is returned as is and replaces the empty default. It is not
			// merged with it.
			moreTaplerMessagesList = mTaplerNewsManager.loadMessage(nextPageStartIndex, itemCountPerPage);
		}
		return moreTaplerMessagesList;
	}

}
