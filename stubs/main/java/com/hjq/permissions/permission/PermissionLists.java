// Stand-in for the XXPermissions library (not served by Maven Central here): the runtime
// permissions the callers ask for, and any other one by its manifest name.
package com.hjq.permissions.permission;

import android.Manifest;

import androidx.annotation.NonNull;

import com.hjq.permissions.permission.base.IPermission;

/**
 * Gives each permission as a new IPermission that carries only its manifest name; two of them are
 * equal, and hash alike, when their names match, so lookups by value work across separate calls.
 */
public final class PermissionLists {
    private PermissionLists() {
    }

    public static IPermission getPermission(@NonNull final String manifestName) {
        return new IPermission() {
            @Override
            public String getPermissionName() {
                return manifestName;
            }

            @Override
            public boolean equals(Object o) {
                return o instanceof IPermission && manifestName.equals(((IPermission) o).getPermissionName());
            }

            @Override
            public int hashCode() {
                return manifestName.hashCode();
            }

            @Override
            public String toString() {
                return manifestName;
            }
        };
    }

    public static IPermission getWriteExternalStoragePermission() {
        return getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static IPermission getReadExternalStoragePermission() {
        return getPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static IPermission getRecordAudioPermission() {
        return getPermission(Manifest.permission.RECORD_AUDIO);
    }

    public static IPermission getCameraPermission() {
        return getPermission(Manifest.permission.CAMERA);
    }

    public static IPermission getAccessFineLocationPermission() {
        return getPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static IPermission getAccessCoarseLocationPermission() {
        return getPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
