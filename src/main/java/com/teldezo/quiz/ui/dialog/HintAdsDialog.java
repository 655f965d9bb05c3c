/*
 * Offers to show an ad for a hint and keeps a toggle whose checked state is stored under
 * HINT_ADS_CHECKED in the HINT_ADS preferences. The constructor restores the toggle, and the view
 * button notifies an optional listener. Every dismissal writes the toggle back, so shouldShowAds
 * reflects the state at the last close.
 */
package com.teldezo.quiz.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ToggleButton;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;

public class HintAdsDialog extends BaseDialog {
    public static class HintAdsListener {
        public void onViewClick() {}
    }

    private HintAdsListener listener = null;

    private ToggleButton checkBox = null;
    private SharedPreferences preferences = null;

    public HintAdsDialog(Context context) {
        super(context);

        try {
            setContentView(R.layout.app__hint_ads_dialog);

            checkBox = findViewById(R.id.app__hint_ads_check);
            checkBox.setOnClickListener(this);

            preferences = getContext().getSharedPreferences("HINT_ADS", Context.MODE_PRIVATE);
            // Defaults to unchecked when nothing has been saved yet.
            if(preferences.getBoolean("HINT_ADS_CHECKED", false))
                checkBox.setChecked(true);

            else checkBox.setChecked(false);

            findViewById(R.id.app__hint_ads_exit).setOnClickListener(this);
            findViewById(R.id.app__hint_ads_view).setOnClickListener(this);

            resize();
        } catch (Exception e){
            ErrorLogger.log(tag, "LoginDialog", e);
        }
    }

    public void setListener(HintAdsListener l) {
        listener = l;
    }

    /**
     * Returns the inverse of the stored flag and falls back to true if the preferences cannot be
     * read, so ads are shown by default.
     */
    public boolean shouldShowAds() {
        try {
            preferences = getContext().getSharedPreferences("HINT_ADS", Context.MODE_PRIVATE);
            return !preferences.getBoolean("HINT_ADS_CHECKED", false);
        } catch (Exception e) {
            ErrorLogger.log(tag, "", e);
        }

        return true;
    }

    @Override
    public void dismiss() {
        // The toggle is saved after the window closes; if checkBox is null, false is stored.
        // commit writes synchronously, so shouldShowAds sees the new value at once.
        super.dismiss();

        try {
            boolean isChecked = false;
            if(checkBox != null)
                isChecked = checkBox.isChecked();

            preferences = getContext().getSharedPreferences("HINT_ADS", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("HINT_ADS_CHECKED", isChecked).commit();

        } catch (Exception e) {
            ErrorLogger.log(tag, "dismiss", e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();

            if (id == R.id.app__hint_ads_view) {
                if (listener != null)
                    listener.onViewClick();

            } else if (id != R.id.app__hint_ads_exit) {
                return;
            }

            dismiss();
        } catch (Exception e){
            ErrorLogger.log(tag, "onClick", e);
        }
    }
}
