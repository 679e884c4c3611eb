/*
 * Loads one installed package's label and icon off the main thread, stores them in the shared
 * LabelIcon cache, then hands them to the owning LocalAppInfo on the main thread. Tasks are kept
 * in a static array keyed by the package name's hash, and get returns the stored task for a key
 * instead of creating another.
 */
package com.dormerex.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
final class LoadLabelIconTask extends AsyncTask<Void, Void, LabelIcon> {

	private static SparseArray<LoadLabelIconTask> sTasks = new SparseArray<LoadLabelIconTask>();

	static LoadLabelIconTask get(PackageManager pm, LocalAppInfo localAppInfo) {
		int key = localAppInfo.getPackageName().hashCode();
		LoadLabelIconTask task = sTasks.get(key);
		if (task == null) {
			task = new LoadLabelIconTask(pm, localAppInfo);
			sTasks.put(key, task);
		}
		return task;
	}

	private final PackageManager mPackageManager;

	private final LocalAppInfo mLocalAppInfo;

	private LoadLabelIconTask(PackageManager pm, LocalAppInfo localAppInfo) {
		this.mPackageManager = pm;
		this.mLocalAppInfo = localAppInfo;
	}

	@Override
	protected LabelIcon doInBackground(Void... params) {
		final PackageManager pm = this.mPackageManager;
		final ApplicationInfo app = this.mLocalAppInfo.getApplicationInfo();
		LabelIcon result = new LabelIcon();
		result.label = app.loadLabel(pm);
		result.icon = app.loadIcon(pm);
		// Caching before returning lets later loadNameAndIconAsync calls skip the task.
		LabelIcon.put(app.packageName, result);
		return result;
	}

	@Override
	protected void onPostExecute(LabelIcon result) {
		this.mLocalAppInfo.setAppName(result.label);
		this.mLocalAppInfo.setIcon(result.icon);
	}

}
