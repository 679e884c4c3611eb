package com.dormerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * A text view that scrolls its marquee without having the focus.
 */
@SdkExportModules({SdkModule.None})
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
