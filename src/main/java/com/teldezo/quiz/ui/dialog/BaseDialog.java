/*
 * Base for the app's dialogs. On construction it removes the title bar and sets the AppDialog
 * window animation style. Subclasses inflate their layout through setContentView and then call
 * resize to stretch the window to the full display. onClick is a no-op default that subclasses
 * override for the views they register, and each step logs its errors instead of throwing.
 */
package com.teldezo.quiz.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;
import com.teldezo.quiz.LocaleHelper;

public class BaseDialog extends Dialog implements View.OnClickListener {
    /**
     * Static, so every dialog shares it; each constructor overwrites it, leaving the simple name
     * of the dialog built most recently.
     */
    protected static String tag = BaseDialog.class.getSimpleName();

    public BaseDialog(Context context) {
        super(context);
        try {
            // Must run before any content is set, which holds because subclasses inflate only
            // after this constructor returns.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().getAttributes().windowAnimations = R.style.AppDialog;
            tag = getClass().getSimpleName();
        } catch (Exception e) {
            ErrorLogger.log(tag, "BaseDialog", e);
        }
    }

    protected void resize() {
        try {
            Window window = getWindow();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The transparent background lets the layout's own shape show, while width and height
            // come from the display metrics, e.g. 1080 by 1920 pixels.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(getWindow().getAttributes());
            params.height = displaymetrics.heightPixels;
            params.width = displaymetrics.widthPixels;
            window.setAttributes(params);
        } catch (Exception e) {
            ErrorLogger.log(tag, "resize", e);
        }
    }

    @Override
    public void onClick(View view) {}

    @Override
    public void setContentView(int layoutResID) {
        try {
            super.setContentView(layoutResID);
            LocaleHelper.setBaseLayoutDirectionLTR(this);
        } catch (Exception e) {
            ErrorLogger.log(tag, "setContentView", e);
        }
    }

}
