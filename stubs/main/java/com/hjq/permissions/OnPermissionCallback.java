// Stand-in for the XXPermissions library (not served by Maven Central here): the outcome of one
// request; every requested permission is in exactly one of the two lists.
package com.hjq.permissions;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public interface OnPermissionCallback {
    void onResult(List<IPermission> grantedList, List<IPermission> deniedList);
}
