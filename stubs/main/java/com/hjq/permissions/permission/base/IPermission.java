// Stand-in for the XXPermissions library (not served by Maven Central here): one Android runtime
// permission, named as in the manifest (android.permission.*).
package com.hjq.permissions.permission.base;

public interface IPermission {
    String getPermissionName();
}
