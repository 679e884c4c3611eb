// Stand-in for the early Facebook Android SDK's session: signs in through a local dialog, with no network call.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.UUID;

public class Facebook {
	private String mAccessToken;
	private long mAccessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	/**
	 * A token with expiry 0 never expires.
	 */
	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/**
	 * Asks for the account's email and password in a dialog with the drawable named iconName. A
	 * non-empty pair gets a token for the application ("offline_access" makes it never expire);
	 * an empty one is a FacebookError. The boxes take the app's ids email_box and password_box.
	 */
	public void authorize(Activity activity, final String applicationId, final String[] permissions,
			String iconName, final DialogListener listener) {
		final EditText email = box(activity, "email_box", "Email");
		final EditText password = box(activity, "password_box", "Password");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		form.addView(email);
		form.addView(password);

		new AlertDialog.Builder(activity)
				.setIcon(activity.getResources().getIdentifier(iconName, "drawable", activity.getPackageName()))
				.setTitle("Facebook")
				.setView(form)
				.setPositiveButton("Log In", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String e = email.getText().toString();
						String p = password.getText().toString();
						if (e.length() == 0 || p.length() == 0) {
							listener.onFacebookError(new FacebookError("Enter your email and password."));
							return;
						}
						mAccessToken = applicationId + "|" + UUID.nameUUIDFromBytes((e + '\n' + p).getBytes());
						mAccessExpires = Arrays.asList(permissions).contains("offline_access") ? 0
								: System.currentTimeMillis() + 3600 * 1000L;
						Bundle values = new Bundle();
						values.putString("access_token", mAccessToken);
						listener.onComplete(values);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				})
				.show();
	}

	private static EditText box(Activity activity, String idName, String hint) {
		EditText box = new EditText(activity);
		box.setId(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
		box.setHint(hint);
		return box;
	}
}
