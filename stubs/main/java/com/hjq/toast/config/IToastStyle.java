// Stand-in for the Toaster library (not served by Maven Central here): how a toast looks. The view
// must hold a TextView with id android.R.id.message, which gets the toast's text.
package com.hjq.toast.config;

import android.content.Context;
import android.view.View;

public interface IToastStyle {
    View createView(Context context);

    int getGravity();
}
