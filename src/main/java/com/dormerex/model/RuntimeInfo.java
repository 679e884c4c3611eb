/*
 * Holds one process's usage figures in public fields with no methods; callers fill and read them
 * directly.
 */
package com.dormerex.model;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class RuntimeInfo {
    public String mPkgName;

    public int mPid;

    public long mMemoryUsage;

    public int mCpuUsage;

    public int mThreadCount;
}
