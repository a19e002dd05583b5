// Stand-in for the XPopup library (not served by Maven Central here): the settings of one popup,
// filled by XPopup.Builder.
package com.lxj.xpopup.core;

public class PopupInfo {
    public Boolean dismissOnTouchOutside = true;
    public Boolean dismissOnBackPressed = true;
    public int popupWidth;

    public PopupInfo copy() {
        PopupInfo info = new PopupInfo();
        info.dismissOnTouchOutside = dismissOnTouchOutside;
        info.dismissOnBackPressed = dismissOnBackPressed;
        info.popupWidth = popupWidth;
        return info;
    }
}
