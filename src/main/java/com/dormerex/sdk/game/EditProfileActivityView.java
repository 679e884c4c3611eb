/*
 * The base profile screen. onCreate inflates "dormerex_edit_profile", binds the header and the
 * set-name and subscription rows, and fills them when sign-in has succeeded. fillData decides row
 * visibility. A registered user loses the set-name row and sees the subscription row only when
 * ConfigManager records them as unsubscribed. When no record exists, the state is fetched, and the
 * listener stores the result and calls fillData again. Toggling the share box writes Facebook and
 * Twitter post permissions through TaplerDataManager. After each fill, the visible rows get
 * backgrounds by their position.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.managers.ConfigManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.view.AvatarImageView;

@SdkExportModules(SdkModule.None)
public class EditProfileActivityView extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Public so that EditProfileActivity can read and toggle it.
	 */
	public CheckBox mSubscriptionCheckBox;

	private AvatarImageView mUserIcon;
	private TextView mUserName;
	private TextView mCredit;
	public CheckBox mShareCheckBox;
	private View mSetNameItem;
	private View mSubscriptionItem;
	
	private final TaplerCredentialManager.TaplerGetSubscriptionListener mGetSubscriptionListener = new TaplerCredentialManager.TaplerGetSubscriptionListener() {
		
		@Override
		public void onGetSubscriptionComplete(boolean result) {
			ConfigManager configManager = new ConfigManager(EditProfileActivityView.this.getBaseContext());
			TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
			TaplerOwner taplerUser = credentialManager.getCurrentUser();
			configManager.setUserSubscript(taplerUser.getNickName().toString(), result);
			fillData(taplerUser);
		}

		@Override
		public void onGetSubscriptionCanceled() {
			
		}

		@Override
		public void onGetSubscriptionBegin() {
			
		} 
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_edit_profile");
		initContentView();
		
		TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
		
		if(credentialManager.isSigninSuccess())
		{
			TaplerOwner currentUser = credentialManager.getCurrentUser();
			fillData(currentUser);
		}

	}

	private void initContentView() {
		mUserIcon = (AvatarImageView) findViewByName("user_icon");
		mUserName = (TextView) findViewByName("user_name");
		mCredit = (TextView) findViewByName("credit");
		
		mShareCheckBox = (CheckBox)findViewByName("share_check_box");
		// Only the share box gets this listener; changes to the subscription box trigger nothing
		// in this class.
		mShareCheckBox.setOnCheckedChangeListener(this);
		mSubscriptionCheckBox = (CheckBox)findViewByName("subscription_check_box");
		mSetNameItem = findViewByName("set_name");
		mSubscriptionItem = findViewByName("subscription");
	}
	
	public void fillData(TaplerOwner taplerUser) {
		if (taplerUser != null) {
			mUserIcon.loadAvatarIcon(taplerUser.getAvatarUrl(),
					taplerUser.getAvatarId(),
					findDrawableIdByName("dormerex_ic_default_user"));
			mUserName.setText(taplerUser.getNickName());
			mCredit.setText(String.valueOf(taplerUser.getCredit()));	
			// setChecked calls the listener registered above whenever the state changes, so
			// filling data can write the post permissions back to the account.
			mShareCheckBox.setChecked(taplerUser.isFacebookAllowPost());
			//If user sign up successfully, item of "Set Nickname" will not be available
			if (taplerUser.isRegisted()) {
				mSetNameItem.setVisibility(View.GONE);
				ConfigManager configManager = new ConfigManager(EditProfileActivityView.this);
				// With no stored key, the state is requested and the row keeps its visibility
				// until the callback refills.
				if (!configManager.containsKeySubscript(taplerUser.getNickName().toString())) {
					getSubscript(getPackageName(), taplerUser.getEmail());
				} else {
					boolean subscripted = configManager.isUserSubscript(taplerUser.getNickName().toString()) ;
					
					// Not subscribed means the row is shown with the box pre-checked. Subscribed
					// means the row is hidden and the box is cleared, which makes
					// doSubscriptOnFinish skip the update.
					if (!subscripted) {
						mSubscriptionItem.setVisibility(View.VISIBLE);
						mSubscriptionCheckBox.setChecked(true);
					}
					else {
						mSubscriptionItem.setVisibility(View.GONE);
						mSubscriptionCheckBox.setChecked(false);
					}
				}
			}else {
				mSetNameItem.setVisibility(View.VISIBLE);
				mSubscriptionItem.setVisibility(View.GONE);
			}
				
		} else {
			// For a null user the subscription row is hidden, while the set-name row keeps its
			// current visibility.
			mUserIcon.setBackgroundResource(findDrawableIdByName("dormerex_ic_default_user"));
			mUserName.setText(getText("dormerex_n_a"));
			mCredit.setText(getText("dormerex_n_a"));
			mSubscriptionItem.setVisibility(View.GONE);
		}

		// Runs last because the branches above may have changed which rows are visible.
		updateItemBackgrounds();
	}
	//gives each visible item the background for its position among the visible items, skipping gone ones
	protected void updateItemBackgrounds() {
		final ViewGroup viewGroup = (ViewGroup) findViewByName("editProfileView");
		final int childCount = viewGroup.getChildCount();
		// Counts visible rows only. If the children are visible, gone and visible, the first gets
		// index 0 and the third gets index 1.
		int onBoundry = 0;
		for (int i=0; i<childCount; ++i) {
			final View v = viewGroup.getChildAt(i);
			if (v.getVisibility() == View.VISIBLE) {
				v.setBackgroundResource(getColorIdOnLine(onBoundry));
				onBoundry++;
			}
		}
	}
	
	private void getSubscript(String packageName, String userEmail) {
		TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
		// The listener is set on the singleton before the request so that
		// onGetSubscriptionComplete reaches this screen.
		credentialManager.setGetSubscriptionListener(mGetSubscriptionListener);
		credentialManager.getSubscriptionState();
	}

	@Override
	protected void onDestroy() {
		TaplerCredentialManager.getInstance().setGetSubscriptionListener(null);
		super.onDestroy();
	}
	@Override
	public void onCheckedChanged(CompoundButton view, boolean value) {
		TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
		TaplerOwner taplerUser = credentialManager.getCurrentUser();
		// Without a current user the change is not stored.
		if (taplerUser == null) {
			return;
		}
		// Facebook and Twitter always receive the same value, which is then saved through
		// TaplerDataManager.
		if (value) {
			taplerUser.setFacebookAllowPost(true);
			taplerUser.setTwitterAllowPost(true);
		} else {
			taplerUser.setFacebookAllowPost(false);
			taplerUser.setTwitterAllowPost(false);
		}
		updataTaplerPostOermission(taplerUser);
	}
	private void updataTaplerPostOermission(TaplerOwner taplerUser) {
		TaplerDataManager dataManager = TaplerDataManager.getInstance();
		dataManager.updateTaplerAccount(taplerUser);	
	}
}
