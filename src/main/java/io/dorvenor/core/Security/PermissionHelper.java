package io.dorvenor.core.Security;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionHelper {

    /**
     * Whether the app holds the given permission.
     */
    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
