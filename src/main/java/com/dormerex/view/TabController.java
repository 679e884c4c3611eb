/*
 * A horizontal row of child views that act as tabs, with one selected index. After inflation each
 * child is tagged with its position and given a shared click listener. A click or a call to
 * setSelectedIndex unselects the old child, selects the new one, can recolor their text, and then
 * tells the listener the new and old indexes.
 */
package com.dormerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class TabController extends LinearLayout {
	/**
	 * A value of -1 means no tab is selected yet; getChildAt returns null for it, so the first
	 * selection has no old child to clear.
	 */
	private int mSelectedIndex = -1;
	/**
	 * These default to -1, which as an ARGB int is opaque white, until setTabTextColor sets them.
	 */
	private int mSelectedTextColor = -1;
	private int mDefaultTextColor = -1;
	private boolean mDisplaySelected = false;
	/**
	 * Cleared in onFinishInflate when any child is not a TextView, which makes setTabTextColor
	 * throw.
	 */
	private boolean mTextColorSetable = true;
	private OnTabChangeListener mTabChangeListener;
	
	public TabController(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}
	
	public TabController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
	
	public void setOnTabChangeListener(OnTabChangeListener tabChangeListener) {
		mTabChangeListener = tabChangeListener;
	}
	
	public int getSelectedIndex() {
		return mSelectedIndex;
	}
	
	public void setSelectedIndex(int selectedIndex) {
		// The index is not range-checked; an out-of-range value is stored, matches no child, and
		// is still reported to the listener.
		int oldIndex = mSelectedIndex;
		mSelectedIndex = selectedIndex;
		
		View view = getChildAt(oldIndex);
		if (view != null) {
			view.setSelected(false);
			// The cast relies on the child being a TextView whenever colour display is on.
			if (mDisplaySelected) {
				((TextView)view).setTextColor(mDefaultTextColor);
			}
		}
		
		view = getChildAt(selectedIndex);
		if (view != null) {
			view.setSelected(true);
			if (mDisplaySelected) {
				((TextView)view).setTextColor(mSelectedTextColor);
			}
		}
		
		if (mTabChangeListener != null) {
			mTabChangeListener.onSelectedTabIndexChanged(selectedIndex, oldIndex);
		}
	}
	
	/**
	 * Counts only VISIBLE children, so INVISIBLE and GONE ones are excluded.
	 */
	protected int getVisibleChildCount() {
		int mCount = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() == VISIBLE) {
				mCount++;
			}
		}
		
		return mCount;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (!(child instanceof TextView)) {
				mTextColorSetable = false;
			}

			// The tab handler reads this tag back as the tab's index; children added after
			// inflation get no tag or listener.
			child.setTag(Integer.valueOf(i));
			child.setOnClickListener(tabClicked);
		}
	}
	
	public View getTabItemAtIndex(int index) {
		return getChildAt(index);
	}
	
	public void setDisplaySelectedTextColor(boolean displaySelected) {
		mDisplaySelected = displaySelected;
	}
	
	public void setTabTextColor(int selectedTextColor, int defaultTextColor) {
		if (!mTextColorSetable) {
			throw new IllegalStateException("text color can only be set in case the child view of the controller is a textview");
		}
		
		mSelectedTextColor = selectedTextColor;
		mDefaultTextColor = defaultTextColor;
	}
	
	/**
	 * Does the same work as setSelectedIndex, but takes the index from the clicked view's tag and
	 * stores it after the views are updated.
	 */
	private final OnClickListener tabClicked = new OnClickListener() {
		public void onClick(View v) {
			int index = ((Integer)v.getTag()).intValue();
			int oldIndex = mSelectedIndex;
			View view = getChildAt(oldIndex);
			if (view != null) {
				if (mDisplaySelected) {
					((TextView)view).setTextColor(mDefaultTextColor);
				}
				view.setSelected(false);
			}

			view = getChildAt(index);
			if (view != null) {
				if (mDisplaySelected) {
					((TextView)view).setTextColor(mSelectedTextColor);
				}
				view.setSelected(true);
			}

			mSelectedIndex = index;
			if (mTabChangeListener != null) {
				mTabChangeListener.onSelectedTabIndexChanged(index, oldIndex);
			}
		}
	};
	
	public static interface OnTabChangeListener {
		void onSelectedTabIndexChanged(int newIndex, int oldIndex);
	}
}
