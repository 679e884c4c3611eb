/*
 * Exported entry activity for changing the avatar, adding nothing beyond
 * ChangeAvatarActivityView's screen.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class ChangeAvatarActivity extends ChangeAvatarActivityView {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
