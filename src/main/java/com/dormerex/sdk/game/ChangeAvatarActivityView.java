/*
 * Lets the current user pick a new avatar. onCreate binds the views and fills in the user's icon,
 * name and credit, plus a grid of icon files from ImageManager; if there is no current user, it
 * shows a dialog that finishes the activity instead. Tapping a grid cell previews the icon, stores
 * its numeric id on the user and sends a profile update. The update listener shows progress, then
 * closes the screen on success or shows a failure toast.
 */
package com.dormerex.sdk.game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.sdk.game.adapter.UserIconAdapter;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AvatarImageView;

import java.util.List;

@SdkExportModules(SdkModule.None)
public class ChangeAvatarActivityView extends BaseActivity {
	private AvatarImageView mUserIcon;
	private TextView mUserName;
	private TextView mCredit;
	private GridView mUserGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_change_profile_picture");
		initContentView();
		TaplerCredentialManager mTapler = TaplerCredentialManager.getInstance();
		fillData(mTapler.getCurrentUser());
	}

	private void initContentView() {
		mUserIcon = (AvatarImageView) findViewByName("user_icon");
		mUserName = (TextView) findViewByName("user_name");
		mCredit = (TextView) findViewByName("credit");
		mUserGridView = (GridView) findViewByName("GridView01");
	}

	private void fillData(TaplerOwner user) {
		if (user != null) {
			mUserIcon.loadAvatarIcon(user.getAvatarUrl(), user.getAvatarId(),
					findDrawableIdByName("dormerex_ic_default_user"));
			mUserName.setText(user.getNickName());
			mCredit.setText(String.valueOf(user.getCredit()));
			// get user icon file lists
			ImageManager imageManager = ImageManager.getInstance();
			// Each list entry is an icon file name, which the item click reads back through the
			// adapter.
			List<String> iconFileList = imageManager.getIconFileList();
			UserIconAdapter mAdapter = new UserIconAdapter(this, iconFileList);
			mUserGridView.setAdapter(mAdapter);
			// The listener holds the same owner object, so changeAvatar in a click edits this user
			// before it is sent.
			mUserGridView.setOnItemClickListener(new GridViewOnClickListener(
					user));
		} else {
			showNoUserDialog();
		}

	}

	private void showNoUserDialog() {
		new AlertDialog.Builder(this)
				.setTitle(findStringIdByName("dormerex_no_tapler"))
				.setMessage(findStringIdByName("dormerex_no_user_msg"))
				.setPositiveButton(
						findStringIdByName("dormerex_confirm"),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialoginterface, int i) {
								finish();
							}
						}).show();
	}

	private class GridViewOnClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		private final TaplerOwner mTaplerOwner;

		public GridViewOnClickListener(TaplerOwner user) {
			mTaplerOwner = user;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			ImageManager imageManager = ImageManager.getInstance();
			String iconFileName = (String) parent.getAdapter()
					.getItem(position);

			Bitmap image = imageManager.parseUserIconByFileName(iconFileName);

			// The preview changes at once, before the server confirms the update.
			mUserIcon.setImageBitmap(image);
			// update current tapler user's icon id.
			String mAvartaId = imageManager.extraIconIdFromRes(iconFileName);
			// Only a numeric id is applied; otherwise the profile is still sent with the owner's
			// previous avatar id.
			if (TextUtils.isDigitsOnly(mAvartaId)) {
				mTaplerOwner.changeAvatar(Integer.valueOf(mAvartaId));
			}

			// start to update tapler icon id
			TaplerCredentialManager taplerCredential = TaplerCredentialManager
					.getInstance();
			// The listener is set again on the shared manager on every click, before the update
			// starts, so the callbacks return to this screen.
			taplerCredential.setUpdateListener(mUpdateListener);
			taplerCredential.updateUserProfile(mTaplerOwner);
		}
	}

	/**
	 * The field is initialised with the instance, so it exists before onCreate and before any
	 * click uses it.
	 */
	private final TaplerCredentialManager.TaplerUpdateListener mUpdateListener = new TaplerCredentialManager.TaplerUpdateListener() {
		private ProgressDialog mProgressDialog;

		@Override
		public void onUpdateBegin() {
			mProgressDialog = ProgressDialog.show(
					ChangeAvatarActivityView.this, null,
					getText("dormerex_update_icon"));
			mProgressDialog.show();
		}

		@Override
		public void onUpdateCancel() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onUpdateComplete(TaplerOwner taplerOwner,
				boolean isUpdateFinished) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// On success the screen finishes; on failure it stays open so another icon can be
			// chosen.
			if (isUpdateFinished) {
				Toast.makeText(
						getBaseContext(),
						findStringIdByName("dormerex_update_success"),
						Toast.LENGTH_LONG).show();
				ChangeAvatarActivityView.this.finish();
			} else {
				Toast.makeText(getBaseContext(),
						findStringIdByName("dormerex_update_fail"),
						Toast.LENGTH_LONG).show();
			}
		}

	};

}
