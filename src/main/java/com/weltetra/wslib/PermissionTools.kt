package com.weltetra.wslib

import android.content.Context
import androidx.fragment.app.Fragment
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists

/**
 * Runtime permission requests: get(...).permission(p)...request { granted, denied -> }. Every
 * requested permission comes back in exactly one of the two lists; permissions already granted
 * are not asked again, and without an activity to ask from the missing ones come back denied.
 */
object PermissionTools {

    fun get(context: Context): XXPermissions = XXPermissions.with(context)

    /**
     * Asks from the fragment, so the answer comes back while it is attached.
     */
    fun get(fragment: Fragment): XXPermissions = XXPermissions.with(fragment)

    /**
     * Adds permissions given by their manifest names (android.permission.*) to [request].
     */
    fun permissionArrays(request: XXPermissions, permissions: Array<String>): XXPermissions {
        permissions.forEach { request.permission(PermissionLists.getPermission(it)) }
        return request
    }
}
