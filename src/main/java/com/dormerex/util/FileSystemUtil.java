package com.dormerex.util;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.File;

@SdkExportModules(SdkModule.None)
public final class FileSystemUtil {

    private FileSystemUtil() {
    }

    /**
     * Bytes of all files under the folder (or of the file itself); 0 for null or a missing path.
     */
    public static long computeFolderSize(File folder) {
        if (folder == null) {
            return 0;
        }
        File[] children = folder.listFiles();
        if (children == null) {
            return folder.isFile() ? folder.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += computeFolderSize(child);
        }
        return size;
    }
}
