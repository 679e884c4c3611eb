/*
 * Extends the user model with a check-in count, a plain int that is 0 until set.
 */
package com.dormerex.model;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class TaplerHottest extends TaplerUser {

	private static final long serialVersionUID = 7181791877908598720L;

	public int getCheckIns() {
		return mCheckIns;
	}

	public void setCheckIns(int checkIns) {
		this.mCheckIns = checkIns;
	}

	private int mCheckIns;

}
