// Stand-in for the Toaster library (not served by Maven Central here): one toast to show. duration
// is in milliseconds (0 or less: the short system length); style null uses Toaster's style.
package com.hjq.toast;

import com.hjq.toast.config.IToastStyle;

public class ToastParams {
    public CharSequence text;
    public int duration;
    public IToastStyle style;
}
