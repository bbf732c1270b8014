/*
 * Reports total, free and used storage in whole mebibytes for either external storage or the data
 * directory. All three methods read a StatFs built by getStats.
 */
package tellavia;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class AlleyLabsDiskUtils {
    private static final long MEGA_BYTE = 1024L * 1024L;
    public static int totalSpace(boolean isExternal) {
        StatFs statFS = getStats(isExternal);
        long lTotalSpace =  (long) statFS.getBlockCount() * statFS.getBlockSize();
        return (int)(lTotalSpace / MEGA_BYTE);
    }

    public static int freeSpace(boolean isExternal) {
        StatFs statFS = getStats(isExternal);
        // This counts only blocks available to apps, so blocks reserved by the filesystem are
        // excluded.
        long lFreeSpace = (long) statFS.getAvailableBlocks() * statFS.getBlockSize();
        return (int)(lFreeSpace / MEGA_BYTE);
    }

    public static int busySpace(boolean isExternal) {
        StatFs statFS = getStats(isExternal);
        long lTotalSpace =  (long) statFS.getBlockCount() * statFS.getBlockSize();
        long lAvailableSpace = (long) statFS.getAvailableBlocks() * statFS.getBlockSize();
        // Used space is total minus available, so reserved blocks count as used. With 1000 MiB
        // total and 300 available, this gives 700.
        long lBusySpace = lTotalSpace - lAvailableSpace;
        return (int)(lBusySpace / MEGA_BYTE);

    }

    private static StatFs getStats(boolean isExternal) {
        String path;
        if( isExternal ) {
            File external = Environment.getExternalStorageDirectory();
            path = external.getAbsolutePath();
        } else {
            File data = Environment.getDataDirectory();
            path = data.getAbsolutePath();
        }
        return new StatFs(path);
    }
}
