package com.lt.plugin.audiorecorder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window sized to wrap its content.
 */
class BasePopupWindow extends PopupWindow {

    BasePopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
