/*
 * Base screen for the quiz activities. On creation it hides the title bar, keeps the screen on and
 * records the subclass name as the log tag, and it routes the base context through LocaleHelper
 * and fixes every layout to portrait and left-to-right. Background music is driven through the
 * SoundPlayer singleton: onResume and updateSound choose match music for MatchPlayingActivity and
 * home music otherwise, while onPause schedules a delayed stop that a newly resumed screen cancels
 * through a shared static flag. Loading, connection and profile dialogs are created on demand, and
 * most methods log exceptions to ErrorLogger instead of throwing them.
 */
package com.teldezo.quiz.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.LocaleHelper;
import com.teldezo.quiz.model.Player;
import com.teldezo.quiz.sound.SoundPlayer;
import com.teldezo.quiz.ui.dialog.ConnectionDialog;
import com.teldezo.quiz.ui.dialog.LoadingDialog;
import com.teldezo.quiz.ui.dialog.ProfileDialog;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so all screens share one value, which each onCreate overwrites with its own class
     * name.
     */
    protected static String TAG = BaseActivity.class.getSimpleName();
    /**
     * Static so that one screen's onPause can see whether any other screen resumed after it.
     */
    private static boolean resumed = true;
    protected Context context = null;
    private ProfileDialog profileDialog = null;

    private LoadingDialog loadingDialog = null;
    private ConnectionDialog connectionDialog = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            TAG = getClass().getSimpleName();
            // Null until onCreate runs, and the SoundPlayer and dialog calls below depend on it.
            context = this;
        } catch (final Exception ex) {
            ErrorLogger.log(TAG, "onCreate", ex);
        }
    }

    @Override
    public void onClick(final View view) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Moving from screen A to screen B runs A.onPause, which sets this false, then
            // B.onResume, which sets it true, all within the one-second delay, so the music keeps
            // playing. Leaving the app leaves it false, and both tracks stop.
            resumed = false;
            final Handler handler = new Handler();
            // Stop the music only if no activity has resumed in the meantime
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!resumed) {
                        stopSound();
                    }
                }
            };
            handler.postDelayed(runnable, 1000L);

            // The match screen stops its music immediately rather than after the delay.
            if (this instanceof MatchPlayingActivity) {
                SoundPlayer.getInstance(context).stopPlayingMusic();
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "onPause", ex);
        }
    }

    private void stopSound() {
        try {
            SoundPlayer.getInstance(context).stopHomeMusic();
            SoundPlayer.getInstance(context).stopPlayingMusic();
        } catch (final Exception ex) {
            ErrorLogger.log(TAG, "stopSoundOnPause", ex);
        }
    }

    public void showPlayerProfile(Player player) {
        try {
            // A new dialog is built on every call and replaces any earlier reference.
            profileDialog = new ProfileDialog(context);
            profileDialog.setCancelable(true);
            profileDialog.bindProfile(player);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "dismissLoadingDialog", ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            resumed = true;

            // Home music may still be playing from the previous screen, so it is stopped before
            // updateSound starts the match music.
            if (this instanceof MatchPlayingActivity) {
                SoundPlayer.getInstance(context).stopHomeMusic();
            }
            updateSound();
        } catch (final Exception ex) {
            ErrorLogger.log(TAG, "onPause", ex);
        }
    }

    protected void setSoundEnabled(final boolean enable) {
        try {
            SoundPlayer.getInstance(context).setSoundEnabled(enable);
            // Applies the new setting at once by starting or stopping the music.
            updateSound();
        } catch (final Exception ex) {
            ErrorLogger.log(TAG, "setSoundEnable", ex);
        }
    }

    public void showConnectionDialog(boolean cancelable, ConnectionDialog.ConnectionListener listener) {
        try {
            // One dialog is reused per activity, but its listener and cancelable flag are reset on
            // every call.
            if (connectionDialog == null) {
                connectionDialog = new ConnectionDialog(BaseActivity.this);
            }
            connectionDialog.setListener(listener);
            connectionDialog.setCancelable(cancelable);
            connectionDialog.show();
        } catch (final Exception ex) {
            ErrorLogger.log(TAG, "showConnectionDialog", ex);
        }
    }

    @Override
    public void setContentView(final int layoutResID) {
        try {
            super.setContentView(layoutResID);
            // Orientation and layout direction are applied after the content is set, on every
            // setContentView call.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            LocaleHelper.setBaseLayoutDirectionLTR(BaseActivity.this);
        } catch (final Exception ex) {
            ErrorLogger.log(TAG, "setContentView", ex);
        }
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        try {
            // The wrapped context replaces newBase, so resources the activity loads follow
            // LocaleHelper's locale.
            super.attachBaseContext(LocaleHelper.wrapContext(newBase));
        } catch (final Exception ex) {
            ErrorLogger.log(TAG, "attachBaseContext", ex);
        }
    }

    public void displayLoadingDialog(final boolean cancelable) {
        try {
            // Built on first use and reused afterwards; only the cancelable flag changes between
            // calls.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
            }
            loadingDialog.setCancelable(cancelable);
            loadingDialog.show();
        } catch (final Exception ex) {
            ErrorLogger.log(TAG, "displayLoadingDialog", ex);
        }
    }

    public void updateSound() {
        try {
            // With sound enabled, the track depends on the screen type; with it disabled, both
            // tracks are stopped.
            if (SoundPlayer.getInstance(context).isSoundEnabled()) {
                if (this instanceof MatchPlayingActivity) {
                    SoundPlayer.getInstance(context).playPlayingMusic();
                } else {
                    SoundPlayer.getInstance(context).playHomeMusic();
                }
            } else {
                SoundPlayer.getInstance(context).stopHomeMusic();
                SoundPlayer.getInstance(context).stopPlayingMusic();
            }
        } catch (final Exception ex) {
            ErrorLogger.log(TAG, "handleSoundOnOff", ex);
        }
    }

    public void dismissLoadingDialog() {
        try {
            // Does nothing if displayLoadingDialog has never run in this activity.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (final Exception ex) {
            ErrorLogger.log(TAG, "dismissLoadingDialog", ex);
        }
    }
}
