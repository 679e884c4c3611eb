/*
 * Builds the four-item options menu of the SDK screens, and maps a selected item back to the
 * matching MenuActivities callback. Each item id is also its order value, so the items appear as
 * declared. buildDefaultMenu needs the activity only to look up string and drawable ids by name,
 * while onMenuItemSelected is static and needs no instance.
 */
package com.dormerex.sdk.game.core;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.ResourceFinder;

/**
 * The options menu of the SDK screens: Home, Back to game, Edit profile and Help.
 */
@SdkExportModules(SdkModule.None)
public class MenuHelper {

	/**
	 * addItem uses these ids as order values and onMenuItemSelected switches on them, so they must
	 * stay distinct from any menu ids the hosting activity adds itself.
	 */
	private static final int MENU_HOME = Menu.FIRST;
	private static final int MENU_BACK_TO_GAME = Menu.FIRST + 1;
	private static final int MENU_EDIT_PROFILE = Menu.FIRST + 2;
	private static final int MENU_HELP = Menu.FIRST + 3;

	private final Activity mActivity;

	public MenuHelper(Activity activity) {
		mActivity = activity;
	}

	public void buildDefaultMenu(Menu menu) {
		addItem(menu, MENU_HOME, "dormerex_menu_home", "dormerex_ic_menu_home");
		// This item has no icon, because addItem skips setIcon for a null name.
		addItem(menu, MENU_BACK_TO_GAME, "dormerex_menu_back_to_game", null);
		addItem(menu, MENU_EDIT_PROFILE, "dormerex_menu_edit_profile", "dormerex_ic_menu_edit");
		addItem(menu, MENU_HELP, "dormerex_menu_help", "dormerex_ic_menu_help");
	}

	private void addItem(Menu menu, int itemId, String title, String icon) {
		MenuItem item = menu.add(Menu.NONE, itemId, itemId,
				ResourceFinder.findIdByName(mActivity, title, "string"));
		if (icon != null) {
			item.setIcon(ResourceFinder.findIdByName(mActivity, icon, "drawable"));
		}
	}

	/**
	 * @return true when the item was one of the default menu's
	 */
	public static boolean onMenuItemSelected(MenuItem item, MenuActivities activities) {
		switch (item.getItemId()) {
		case MENU_HOME:
			activities.doMenuHome();
			return true;
		case MENU_BACK_TO_GAME:
			activities.doMenuBacktoGame();
			return true;
		case MENU_EDIT_PROFILE:
			activities.doMenuEditProfile();
			return true;
		case MENU_HELP:
			activities.doMenuHelp();
			return true;
		default:
			// Ids this helper did not add return false, so the caller can handle its own items.
			return false;
		}
	}
}
