// Stand-in for AdSense for mobile's ad spec (com.google.ads): the parameters an ad request carries.
package com.google.ads;

import android.content.Context;

import java.util.List;

public interface AdSpec {
	List generateParameters(Context context);

	public static class Parameter {
		private final String name;
		private final String value;

		public Parameter(String name, String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String toString() {
			return name + "=" + value;
		}
	}
}
