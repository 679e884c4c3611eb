/*
 * An activity that builds an update prompt in code from the ShowInfo in its launching intent: a
 * title row with the app icon, a divider, the message text with a "do not ask again" checkbox row,
 * and two buttons. createDilogView builds the message block and stores its text views and checkbox
 * in static fields, which remiandDialog then fills and the button listeners read, so it has to run
 * first. Clicking either button with the box checked writes a "Show" flag to the
 * "update_service_config" preferences, and once that flag is set later launches finish at once.
 * The update button opens a download link or a store search, and the back key is swallowed.
 */
package com.dormerex.services.update.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.StringUtil;

@SdkExportModules(SdkModule.None)
/**
 * Show Update Dialog
 */
public class RemindDialog extends Activity {
	/**
	 * Static fields that createDilogView reassigns on every call; they always point at the views
	 * of the most recently built dialog.
	 */
	private static CheckBox mCheckBox;
	private static RelativeLayout mRLayout;
	private static LinearLayout mLLayout;
	private static TextView mTextViewContent,mTextViewShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=this.getIntent();
		// Filled by UpdateReminder.startIntent, which puts the ShowInfo under the same SHOW_INFO
		// key.
		ShowInfo showInfo=(ShowInfo) intent.getSerializableExtra(UpdateReminder.SHOW_INFO);
		
		// requestWindowFeature has to be called before setContentView, or the framework rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When the prompt is suppressed, remiandDialog calls finish(), yet a view is still
		// returned and set here.
		setContentView(remiandDialog(this,showInfo));
	}

	/**
	 * 加载更新提醒对话框
	 * 
	 * @param context
	 *            应用的上下文环境
	 * @param showInfo
	 *            对话框所需要的数据
	 * @return 返回对话框的视图
	 */
	private View remiandDialog(final Context context,
			final ShowInfo showInfo) {
		RelativeLayout mainRelativeLayout = new RelativeLayout(getBaseContext());
		LinearLayout IconTitleLinearLayout = new LinearLayout(context);
		LinearLayout BtnLinearLayout = new LinearLayout(context);
		// Icon
		final ImageView icon = new ImageView(context);
		// Fixed ids let the RelativeLayout BELOW rules refer to siblings: 7 is the icon and title
		// row, 3 the divider, 4 the message block.
		icon.setId(2);
		// Title
		TextView title = new TextView(context);
		title.setId(1);
		title.setTextColor(getResources().getColor(android.R.color.white));
		title.setTextSize(16);
		title.setGravity(Gravity.CENTER_VERTICAL);
		// divider
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundResource(android.R.drawable.divider_horizontal_dim_dark);
		imageView.setId(3);
		// Content
		View dialogView = createDilogView(context);
		dialogView.setId(4);
		// Goto
		final Button okBtn = new Button(context);
		okBtn.setId(5);
		okBtn.setGravity(Gravity.CENTER);
		// Cancel
		final Button cancelBtn = new Button(context);
		cancelBtn.setId(6);
		cancelBtn.setGravity(Gravity.CENTER);

		IconTitleLinearLayout.setId(7);

		// -----begin title layout----//
		IconTitleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		IconTitleLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// icon
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,	LinearLayout.LayoutParams.FILL_PARENT);
		IconTitleLinearLayout.addView(icon, layoutParams);
		// title
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,	LinearLayout.LayoutParams.FILL_PARENT);
		IconTitleLinearLayout.addView(title, layoutParams);
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT);
		relParams.topMargin = 5;
		mainRelativeLayout.addView(IconTitleLinearLayout, relParams);
		// -----end title layout ---------------------
		// divider
		relParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT);
		relParams.topMargin = 5;
		relParams.addRule(RelativeLayout.BELOW, 7);// id 7 icon and title layout
		relParams.leftMargin = 10;
		relParams.rightMargin = 10;
		mainRelativeLayout.addView(imageView, relParams);

		// Content
		RelativeLayout.LayoutParams rel_d1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rel_d1.addRule(RelativeLayout.BELOW, 3);// id 3 divider pic
		rel_d1.topMargin = 10;
		dialogView.setPadding(10, 0, 10, 0);// 设置内容与背景的内边距
		mainRelativeLayout.addView(dialogView, rel_d1);
		// ---begin bottom LinearLayout ----
		BtnLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		BtnLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Each button is 150 pixels wide and the second has a 10-pixel left margin, so the centred
		// row is about 310 pixels plus the outer margins.
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(150,	LayoutParams.WRAP_CONTENT);
		BtnLinearLayout.addView(okBtn, linParams);

		LinearLayout.LayoutParams linParams2 = new LinearLayout.LayoutParams(150, LayoutParams.WRAP_CONTENT);
		linParams2.leftMargin = 10;
		BtnLinearLayout.addView(cancelBtn, linParams2);

		RelativeLayout.LayoutParams relParams2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,	LayoutParams.WRAP_CONTENT);
		relParams2.addRule(RelativeLayout.BELOW, 4);
		relParams2.topMargin = 10;
		// setMargins overwrites all four margins, so the topMargin set just above ends up as this
		// call's value of 10.
		relParams2.setMargins(20, 10, 20, 0);
		mainRelativeLayout.addView(BtnLinearLayout, relParams2);

		SharedPreferences pref = context.getSharedPreferences("update_service_config", Context.MODE_PRIVATE);
		// The default of false means that on a first run, with nothing stored yet, the dialog is
		// filled and shown.
		boolean isShow = pref.getBoolean("Show", false);

		if (!isShow) {

			if (!StringUtil.isNullOrEmpty(showInfo.title)) {// 设置对话框的标题
				title.setText(showInfo.title);
			} else {
				title.setText("Application Update");
			}

			if (!StringUtil.isNullOrEmpty(showInfo.content)) {
				mTextViewContent.setText(showInfo.content);// 设置提示对话框的主题内容。
			} else {
				mTextViewContent.setText("You have to update this App,"
						+ "Do you want to update application? Or exit App!");// 设置提示对话框为空时的主题内容。
			}

			mTextViewShow.setText("Do not ask me again!");

			// Hiding mRLayout removes both the label and the checkbox. The box then stays
			// unchecked, so neither button can set the "Show" flag.
			if (!showInfo.isShowCheckBox) {
				mRLayout.setVisibility(View.GONE);
			}

			if (!StringUtil.isNullOrEmpty(showInfo.okText)) {
				okBtn.setText(showInfo.okText);// 设置确定按钮上显示的内容
			} else {
				okBtn.setText("Update"); // 设置确定按钮显示内容的默认值。
			}

			if (!StringUtil.isNullOrEmpty(showInfo.cancelText)) {
				cancelBtn.setText(showInfo.cancelText);// 设置取消按钮上显示的内容
			} else {
				cancelBtn.setText("Exit"); // 设置取消按钮显示内容的默认值。
			}

			// 获取应用程序的图标
			try {
				// Uses the host app's own launcher icon; if the lookup fails the icon view stays
				// empty and the dialog still shows.
				icon.setImageDrawable(context.getPackageManager().getApplicationIcon(context.getPackageName()));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// 设置确定按钮的事件监听
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// commit() writes synchronously, so the flag is stored before the store or
					// browser is opened.
					if (mCheckBox.isChecked()) {
						SharedPreferences pref = context.getSharedPreferences("update_service_config", Context.MODE_PRIVATE);
						pref.edit().putBoolean("Show", true).commit();// 记录不再提示
					}
					Uri uri;
					if (!StringUtil.isNullOrEmpty(showInfo.downloadUrl)) {// 下载地址不为空时使用自定义的下载地址
						uri = Uri.parse(showInfo.downloadUrl);// showInfo.downloadUrl为下载链接
					} else {
						uri = Uri.parse("market://search?q=pname:" + context.getPackageName());
					}
					

					// If no installed app handles the uri, the exception is only printed and the
					// dialog still closes below.
					try {
						Intent it = new Intent(Intent.ACTION_VIEW, uri);// 跳转到与链接对应的应用商店
						((Activity) context).startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
						"0".equals(showInfo.showModel);
					}

					// Closes only when the context's class name contains "RemindDialog", which is
					// true when this activity built the view.
					if (context.getClass().toString().contains("RemindDialog")) {// 当前为RemindDialog时关闭对话框。
						((Activity) context).finish();
					}
				}
			});

			// 设置取消按钮的事件监听
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only records the checkbox choice and closes; it starts nothing.
					if (mCheckBox.isChecked()) {
						SharedPreferences pref = context.getSharedPreferences("update_service_config", Context.MODE_PRIVATE);
						pref.edit().putBoolean("Show", true).commit();// 记录不再提示
					}
					if (context.getClass().toString().contains("RemindDialog")) { // 当前为RemindDialog时关闭对话框。
						((Activity) context).finish();
					}
				}
			});

		} else {
			// The "Show" flag is set, so nothing is filled in and the activity closes at once.
			finish();
		}

		return mainRelativeLayout;
	}

	/**
	 * 加载对话框中的视图，包括主体内容和不再提示的CheckBox。
	 */
	private static View createDilogView(Context context) {

		// A vertical column: the message text on top, then a row with the label at the left and
		// the checkbox at the right.
		mLLayout = new LinearLayout(context);
		mLLayout.setOrientation(LinearLayout.VERTICAL);
		mRLayout = new RelativeLayout(context);

		mLLayout.setPadding(5, 5, 5, 5);
		// ver parameters
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// hor parameters
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, the value that switches on rules such as ALIGN_PARENT_RIGHT.
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		rParams.rightMargin = 15;
		// left parameters
		RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		rParams1.leftMargin = 15;

		// add view to layout
		mTextViewContent = new TextView(context);
		mTextViewContent.setTextSize(20);
		mTextViewContent.setTextColor(Color.WHITE);
		mTextViewShow = new TextView(context);
		mTextViewShow.setPadding(0, 10, 0, 0);
		mTextViewShow.setTextColor(Color.WHITE);
		mTextViewShow.setTextSize(17);

		// text show
		mRLayout.addView(mTextViewShow, rParams1);
		// check box
		mCheckBox = new CheckBox(context);
		mRLayout.addView(mCheckBox, rParams);

		mLLayout.addView(mTextViewContent, lParams);
		mLLayout.addView(mRLayout, lParams);

		return mLLayout;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key means only the two buttons can close the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
