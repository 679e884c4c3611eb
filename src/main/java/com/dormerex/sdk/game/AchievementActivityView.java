package com.dormerex.sdk.game;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerex.model.Achievement;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.adapter.AchievementAdapter;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AutoLoadListView;

import java.util.List;

/**
 * <p>
 * Base activity class for use Tapler achievement module.<br>
 * This class provide some layout widget to perform achievement info.
 * </p>
 * 
 */
@SdkExportModules(SdkModule.Achievement)
public class AchievementActivityView extends BaseActivity {

	private AutoLoadListView mAchievementList;
	private TextView mLoadResult;
	private ProgressBar mLoadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initContentView looks views up by name, so this layout must be set first.
		setContentView("dormerex_achievement");
		initContentView();
	}
	
	private void initContentView() {
		mAchievementList = (AutoLoadListView) findViewByName("achievement_list");
		mAchievementList.setOnItemClickListener(mAchievementOnClick);
		mLoadResult = (TextView) findViewByName("load_result");
		mLoadingBar = (ProgressBar) findViewByName("loading_bar");
	}
	
	/**
	 * When achievement loading begin, use should implement to define achievement loading behavior.
	 */
	public void onAchievementLoadBegin() {
		// Loading hides the result text but leaves the list's visibility as it was.
		mLoadingBar.setVisibility(View.VISIBLE);
		mLoadResult.setVisibility(View.GONE);
	}
	
	/**
	 * When achievement loading fail, use should implement to define achievement loading behavior.
	 */
	public void onAchievementLoadFail() {
		mAchievementList.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
		mLoadResult.setVisibility(View.VISIBLE);
		mLoadResult.setText(getText("dormerex_load_fail"));
	}
	
	/**
	 * When achievement loading success, use should implement to define achievement loading behavior.
	 * Need achievementList(List<Achievement>) to populate achievement list to UI.
	 * @param achievementList
	 */
	public void onAchievementLoadSuccess(List<Achievement> achievementList) {
		// Success does not make the list visible again, so a list hidden by an earlier fail or
		// no-data call stays GONE.
		mLoadingBar.setVisibility(View.GONE);
		mLoadResult.setVisibility(View.GONE);
		fillList(achievementList);
	}
	
	/**
	 * When user don't have any achievement, this method will be trigger.
	 */
	public void onAchievementNoData() {
		mAchievementList.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
		mLoadResult.setVisibility(View.VISIBLE);
		mLoadResult.setText(getText("dormerex_no_achievement"));
	}
	
	/**
	 * Fill achievement list to UI.
	 * @param achievementList
	 */
	public void fillList(List<Achievement> achievementList) {
		// Each call replaces any previous adapter with a new one over the given list.
		AchievementAdapter adapter = new AchievementAdapter(this, ImageManager.getInstance(), achievementList);
		mAchievementList.setAdapter(adapter);
	}
	
	/**
	 * Achievement item click behavior.
	 */
	private final AdapterView.OnItemClickListener mAchievementOnClick  = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {

		}
	};
}
