/*
 * Menu actions that an activity group offers (home, back to game, edit profile and help),
 * implemented by LengthwaysActivityGroup.
 */
package com.dormerex.sdk.game.core;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public interface MenuActivities {

	public abstract void doMenuHome();

	public abstract void doMenuBacktoGame();

	public abstract void doMenuEditProfile();

	/**
	 * show help page.
	 */
	public abstract void doMenuHelp();

}
