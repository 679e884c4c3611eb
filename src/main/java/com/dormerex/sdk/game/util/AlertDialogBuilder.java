/*
 * Wraps an AlertDialog.Builder for the given context: callers set the message and button text,
 * then show builds and displays the dialog. A second appendMsg replaces the message rather than
 * adding to it.
 */
package com.dormerex.sdk.game.util;

import android.app.AlertDialog;
import android.content.Context;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * A message dialog whose positive button only closes it.
 */
@SdkExportModules(SdkModule.None)
public class AlertDialogBuilder {

	private final AlertDialog.Builder mBuilder;

	public AlertDialogBuilder(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	public void appendMsg(CharSequence message) {
		mBuilder.setMessage(message);
	}

	public void appendPositiveButton(CharSequence text) {
		mBuilder.setPositiveButton(text, null);
	}

	public void show() {
		mBuilder.show();
	}
}
