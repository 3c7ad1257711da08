/*
 * Checked exception that records the missing permission's name; @Keep retains the class.
 */
package io.dorvenor.core.Exceptions;

import android.support.annotation.Keep;

@Keep

public class InsufficientPermissionException extends Exception {
    private String permission;

    public InsufficientPermissionException(String permission) {
        this.permission = permission;
    }
}
