package com.dormerex.sdk.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base of the SDK's list adapters: rows are inflated from layouts looked up by name.
 */
public class BaseArrayAdapter<T> extends ArrayAdapter<T> implements ResourceFinder {

	public BaseArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	public View inflateListItem(String layoutName) {
		return inflateListItem(layoutName, null);
	}

	public View inflateListItem(String layoutName, ViewGroup root) {
		return LayoutInflater.from(getContext()).inflate(findLayoutIdByName(layoutName), root);
	}
}
