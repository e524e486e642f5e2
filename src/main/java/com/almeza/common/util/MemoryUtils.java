/*
 * Reports the free space on the volume that holds the app's private files directory, with a helper
 * that formats byte counts for display.
 */
package com.almeza.common.util;

import android.os.Build;
import android.os.StatFs;
import android.text.format.Formatter;

import com.almeza.edstats.App;

import java.io.File;

public class MemoryUtils {


    public static boolean isFullStorage(){
        // Less than 1024 * 1024 bytes, which is 1 MiB, of free space counts as full.
        return getDiskAvailableSize() < 1024 * 1024;
    }
    public static String getSizeAsString(final long size){
        return Formatter.formatFileSize(App.getAppContext(), size);
    }

    public static long getDiskAvailableSize() {
        File file = App.getAppContext().getFilesDir();
        StatFs stat = new StatFs(file.getPath());
        long freeMem;
        // getAvailableBytes needs API 18; older releases multiply the available blocks by the
        // block size.
        if(Build.VERSION.SDK_INT < 18){
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            freeMem = availableBlocks * blockSize;
        } else {
            freeMem = stat.getAvailableBytes();
        }

        return freeMem;
    }

}
