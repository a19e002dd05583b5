// Stand-in for the Toaster library (not served by Maven Central here): shows android Toasts with a
// styled view, on the main thread, one at a time (a new toast replaces the one showing).
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.config.IToastStyle;
import com.hjq.toast.style.BlackToastStyle;

public final class Toaster {
    // Toast.LENGTH_SHORT and LENGTH_LONG as the system shows them, in milliseconds.
    private static final int SHORT_MS = 2000;
    private static final int LONG_MS = 3500;

    private static Application application;
    private static IToastStyle style = new BlackToastStyle();
    private static Toast current;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Toaster() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setStyle(IToastStyle toastStyle) {
        style = toastStyle;
    }

    public static void show(CharSequence text) {
        ToastParams params = new ToastParams();
        params.text = text;
        show(params);
    }

    public static void show(final ToastParams params) {
        if (application == null) {
            throw new IllegalStateException("Toaster.init(application) has not been called");
        }
        if (TextUtils.isEmpty(params.text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> show(params));
            return;
        }
        IToastStyle s = params.style != null ? params.style : style;
        View view = s.createView(application);
        TextView message = view.findViewById(android.R.id.message);
        message.setText(params.text);

        if (current != null) {
            current.cancel();
        }
        final Toast toast = new Toast(application);
        toast.setView(view);
        toast.setGravity(s.getGravity(), 0, 0);
        int ms = params.duration > 0 ? params.duration : SHORT_MS;
        toast.setDuration(ms > SHORT_MS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        current = toast;
        toast.show();
        // A duration shorter than the system length ends the toast early.
        int systemMs = ms > SHORT_MS ? LONG_MS : SHORT_MS;
        if (ms < systemMs) {
            MAIN.postDelayed(() -> {
                toast.cancel();
                if (current == toast) {
                    current = null;
                }
            }, ms);
        }
    }
}
