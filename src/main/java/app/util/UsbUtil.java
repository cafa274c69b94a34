/*
 * Scans the storage volumes the system reports and answers true at the first one that is both
 * removable and mounted.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class UsbUtil {

    /** Whether removable storage (a USB stick) is mounted. Always false before Android 7. */
    public static boolean hasUsbStorage(Context context) {
        // getStorageVolumes exists only from API 24, so older devices return here before calling
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : manager.getStorageVolumes()) {
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                return true;
            }
        }
        return false;
    }
}
