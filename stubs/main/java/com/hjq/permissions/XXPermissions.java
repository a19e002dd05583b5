// Stand-in for the XXPermissions library (not served by Maven Central here): checks runtime
// permissions with ContextCompat.checkSelfPermission and asks the user for missing ones through
// the activity result API (a headless fragment in the FragmentActivity). Without an activity to
// ask from, the missing permissions come back denied.
package com.hjq.permissions;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class XXPermissions {
    private final Context context;
    private final Fragment fragment;
    private final List<IPermission> permissions = new ArrayList<>();

    private XXPermissions(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Every permission is checked with checkSelfPermission here, unlike XXPermissions, which
     * checks special permissions such as the overlay or all-files access through their own system
     * calls.
     */
    public static boolean isGrantedPermission(@NonNull Context context, @NonNull IPermission permission) {
        return ContextCompat.checkSelfPermission(context, permission.getPermissionName())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static XXPermissions with(@NonNull Context context) {
        return new XXPermissions(context, null);
    }

    public static XXPermissions with(@NonNull Fragment fragment) {
        return new XXPermissions(fragment.requireContext(), fragment);
    }

    public XXPermissions permission(@NonNull IPermission permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public XXPermissions permissions(@NonNull List<IPermission> list) {
        for (IPermission p : list) {
            permission(p);
        }
        return this;
    }

    public void request(@NonNull final OnPermissionCallback callback) {
        final List<IPermission> granted = new ArrayList<>();
        final List<IPermission> missing = new ArrayList<>();
        for (IPermission p : permissions) {
            (isGrantedPermission(context, p) ? granted : missing).add(p);
        }
        FragmentActivity activity = fragment != null ? fragment.getActivity() : findActivity(context);
        if (missing.isEmpty() || activity == null || activity.isFinishing()) {
            post(() -> callback.onResult(granted, missing));
            return;
        }
        // Every missing permission goes into one runtime permission request here, unlike
        // XXPermissions, which sends special permissions such as the overlay or all-files access
        // to their system settings pages.
        String[] names = new String[missing.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = missing.get(i).getPermissionName();
        }
        RequestFragment request = new RequestFragment();
        request.names = names;
        request.onResult = result -> {
            List<IPermission> denied = new ArrayList<>();
            for (IPermission p : missing) {
                if (Boolean.TRUE.equals(result.get(p.getPermissionName()))) {
                    granted.add(p);
                } else {
                    denied.add(p);
                }
            }
            callback.onResult(granted, denied);
        };
        FragmentManager fm = fragment != null ? fragment.getChildFragmentManager()
                : activity.getSupportFragmentManager();
        fm.beginTransaction().add(request, "XXPermissions.request").commitAllowingStateLoss();
    }

    private static void post(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    @Nullable
    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    interface ResultListener {
        void onResult(Map<String, Boolean> result);
    }

    /** Asks for the permissions once it is started, reports the answer and removes itself. */
    public static class RequestFragment extends Fragment {
        String[] names;
        ResultListener onResult;
        private ActivityResultLauncher<String[]> launcher;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            launcher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                if (onResult != null) {
                    onResult.onResult(result);
                }
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            });
        }

        @Override
        public void onStart() {
            super.onStart();
            if (names == null) {
                // Recreated by the system after the request's owner is gone: nothing to report to.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            if (launcher != null) {
                String[] asked = names;
                names = new String[0];
                if (asked.length > 0) {
                    launcher.launch(asked);
                }
            }
        }
    }
}
