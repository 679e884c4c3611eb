package com.dormerex.util;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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

    /**
     * All bytes of the stream, which is closed; a null stream gives none.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = stream.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
        }
        return out.toByteArray();
    }
}
