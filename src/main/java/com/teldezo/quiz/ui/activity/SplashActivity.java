/*
 * Runs the startup screen. On creation it sets up Firebase, schedules notifications, preloads ads
 * and clears a pending notification. On every resume it loads game data on a background thread,
 * filling AppCache with update info, languages, app config, money and levels. A failed load shows
 * a connection dialog that offers retry or exit. A successful load runs the update check, which
 * either shows an update dialog or moves on to HomeActivity after a delay. For one package name, a
 * remembered language is required first, and a language dialog is shown when none is stored.
 */
package com.teldezo.quiz.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.R;
import com.teldezo.quiz.api.PreDataLoader;
import com.teldezo.quiz.ads.AdsManager;
import com.teldezo.quiz.config.ConfigManager;
import com.teldezo.quiz.language.GameLanguageManager;
import com.teldezo.quiz.level.GameLevelManager;
import com.teldezo.quiz.money.GameMoneyManager;
import com.teldezo.quiz.notification.NotificationScheduler;
import com.teldezo.quiz.model.AppConfig;
import com.teldezo.quiz.model.Country;
import com.teldezo.quiz.model.Payout;
import com.teldezo.quiz.model.Rank;
import com.teldezo.quiz.service.GoogleFirebaseMessagingService;
import com.teldezo.quiz.ui.dialog.ConnectionDialog;
import com.teldezo.quiz.ui.dialog.LanguageDialog;
import com.teldezo.quiz.ui.dialog.UpdateDialog;
import com.teldezo.quiz.util.AppUtils;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {

// Constants Area

    private final static String logTag         = SplashActivity.class.getSimpleName();

    /**
     * Each dialog is created on first use and then reused; only its listener is replaced each time
     * it is shown.
     */
    private UpdateDialog        updateDialog = null;
    private LanguageDialog      languageDialog = null;
    private ConnectionDialog    connectionDialog = null;


// Helper Methods

    private void moveToNextScreenAfterMillis( long millis ) {
        // The Handler is bound to the thread that calls this method, which is the main thread for
        // every caller here. The Runnable therefore runs on the main thread and may start
        // activities and show dialogs.
        new Handler().postDelayed( new Runnable() { @Override public void run() {
            try {
                if ( getPackageName().equals( "com.teldezo.millionaire.oo" ) ) {
                    // Overwrites AppCache.country with the stored language, which initGameData
                    // saves when the config's country code matches a language.
                    AppCache.country = GameLanguageManager.getInstance().getRememberedLanguage();
                    if ( AppCache.country == null ) {
                        // With no stored language the screen does not move on; it waits for the
                        // dialog's selection, which calls back into this method.
                        showLanguageDialog();
                        return;
                    }
                }
                Intent intent = new Intent( context, HomeActivity.class );
                startActivity( intent );
                // finish removes the splash screen, so pressing back from HomeActivity does not
                // return here.
                finish();
            } catch ( Exception e ) {
                ErrorLogger.logError( logTag, "moveToNextScreenAfterInMillis", e );
            }
        } }, millis );
    }


// Initialize

    private void getAppData() {
        try {
            // Runs on the shared thread pool. Each call, including every resume and every retry,
            // starts a new load.
            new LoadDataTask().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        } catch ( Exception e ) {
            ErrorLogger.logError( logTag, "getAppData", e );
        }
    }

// Dialog

    private void showConnectionDialog() {
        try {
            if ( connectionDialog == null ) {
                connectionDialog = new ConnectionDialog( context );
            }
            connectionDialog.setListener( new ConnectionDialog.ConnectionListener() {
                @Override public void onRetry() {
                    // Dismisses first, then restarts the whole load, which again ends in
                    // onPostExecute.
                    connectionDialog.dismiss();
                    getAppData();
                }
                @Override public void onExit() {
                    connectionDialog.dismiss();
                    finish();
                }
            } );
            // Not cancelable, so the dialog closes only through retry or exit.
            connectionDialog.setCancelable( false );
            connectionDialog.show();
        } catch ( Exception e ) {
            ErrorLogger.logError( logTag, "showConnectionDialog", e );
        }
    }

    private void showUpdateDialog() {
        try {
            if ( updateDialog == null ) {
                // The force flag is read only when the dialog is first built. A later load that
                // changes it does not affect an existing dialog.
                updateDialog = new UpdateDialog( context, AppCache.updateInfo.force );
            }
            updateDialog.setListener( new UpdateDialog.UpdateCallback() {
                @Override public void onOk() {
                    try {
                        if ( updateDialog != null && updateDialog.isShowing() ) {
                            updateDialog.dismiss();
                        }
                        // Only opens the store and does not move on. When the user comes back,
                        // onResume starts a new load and a new update check.
                        AppUtils.moveToUpdateStore( context, AppCache.updateInfo.store );
                    } catch ( Exception e ) {
                        ErrorLogger.logError( logTag, "onUpdate", e );
                    }
                }
                @Override public void onSkip() {
                    try {
                        if ( updateDialog != null && updateDialog.isShowing() ) {
                            updateDialog.dismiss();
                        }
                        // Skipping continues as if no update were needed, with the same one-second
                        // delay.
                        moveToNextScreenAfterMillis( 1000L );
                    } catch ( Exception e ) {
                        ErrorLogger.logError( logTag, "onSkip", e );
                    }
                }
                @Override public void onExit() {
                    finish();
                }
            } );
            updateDialog.setCancelable(false);
            updateDialog.show();
        } catch ( Exception e ) {
            ErrorLogger.logError( logTag, "showUpdateDialog", e );
        }
    }

    private void showLanguageDialog() {
        try {
            if ( languageDialog == null ) {
                languageDialog = new LanguageDialog( context );
            }
            languageDialog.setListener( new LanguageDialog.LanguageListener() {
                @Override
                public void onLanguageSelected( Country country ) {
                    super.onLanguageSelected( country );
                    try {
                        // A delay of zero reruns the language check at once. If no remembered
                        // language is found, the dialog is shown again.
                        moveToNextScreenAfterMillis( 0 );
                    } catch ( Exception e ) {
                        ErrorLogger.logError( logTag, "showLanguageDialog", e );
                    }
                }
            } );
            languageDialog.setCancelable(false);
            languageDialog.show();
        } catch ( Exception e ) {
            ErrorLogger.logError( logTag, "showLanguageDialog", e );
        }
    }

// Load Data

    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Runs initGameData off the main thread; an exception is logged and reported as not
         * loaded.
         */
        @Override protected Boolean doInBackground( Void... params ) {
            boolean loaded = false;
            try {
                loaded = initGameData();
            } catch ( Exception e ) {
                ErrorLogger.logError( logTag, "doInBackground", e );
            }
            return loaded;
        }

        /**
         * Runs on the main thread after the load, so it may show dialogs. False leads to the
         * connection dialog and true to the update check.
         */
        @Override protected void onPostExecute( Boolean loaded ) {
            super.onPostExecute( loaded );
            try {
                if ( loaded ) {
                    checkForUpdate();
                } else {
                    showConnectionDialog();
                }
            } catch ( Exception e ) {
                ErrorLogger.logError( logTag, "onPostExecute", e );
            }
        }
    }


    /**
     * Returns false only when languages, app config, payouts or levels come back null or empty, or
     * when a step throws; true means the screen may continue. A missing or empty country code
     * returns true before any language match. For example, with config code "de" and a language
     * list holding "de", that country is cached and remembered, and payouts and levels must then
     * both be non-empty for true.
     */
    private boolean initGameData() {
        try {
            // Get Update Config
            AppCache.updateInfo = ConfigManager.getInstance().getConfig();
            // Get Game Languages
            ArrayList<Country> languages = GameLanguageManager.getInstance().initGameLanguages();
            // The update info is stored before this check, so it stays set even when the load then
            // fails.
            if ( languages == null || languages.size() == 0 ) return false;
            // Get App Config
            AppConfig config = PreDataLoader.getInstance( context ).loadPreData( getPackageName() );
            if ( config == null ) return false;
            // Get App Config Country Code
            String code = config.code;
            if ( code == null || code.length() == 0 ) return true;
            // Update Config
            boolean found = false;
            for ( Country country : languages ) {
                if ( country.code.equals( code ) ) {
                    AppCache.country = country;
                    // Saving here is what lets moveToNextScreenAfterMillis find a remembered
                    // language later.
                    GameLanguageManager.getInstance().saveRememberedLanguage( AppCache.country );
                    found = true;
                    break;
                }
            }
            // Without a matching language there is nothing more to load
            if ( !found ) {
                return true;
            }
            // Get Game Money
            ArrayList<Payout> payouts = GameMoneyManager.getInstance().initGameMoney();
            if ( payouts == null || payouts.size() == 0 ) return false;
            // Get Game Levels
            ArrayList<Rank> ranks = GameLevelManager.getInstance().loadGameLevels();
            return ranks != null && ranks.size() != 0;
        } catch ( Exception e ) {
            ErrorLogger.logError( logTag, "initGameData", e );
        }
        return false;
    }

    private void checkForUpdate() {
        try {
            // With no update info the screen goes straight on after one second.
            if ( AppCache.updateInfo == null ) {
                moveToNextScreenAfterMillis( 1000L );
                return;
            }
            String shortVersion = AppUtils.getShortVersion();
            // The update dialog appears only when both strings are non-empty and the title is a
            // newer version, compared part by part as numbers. For example, "1.10" against "1.9"
            // compares positive and shows the dialog, while an equal title moves on.
            if ( AppCache.updateInfo.version == null  || AppCache.updateInfo.version.length() == 0
                    || shortVersion == null || shortVersion.length() == 0
                    || AppUtils.compareVersions( AppCache.updateInfo.version, shortVersion ) <= 0 ) {
                moveToNextScreenAfterMillis( 1000L );
                return;
            }
            // The dialog's callbacks then decide whether to open the store, continue or exit.
            showUpdateDialog();
        } catch ( Exception e ) {
            ErrorLogger.logError( logTag, "onPostExecute", e );
        }
    }


// Override Methods

    @Override protected void onCreate( Bundle savedInstanceState ) {
        try {
            super.onCreate( savedInstanceState );
            setContentView( R.layout.app__splash_activity );
            AppUtils.showKeyHash( context );
            // Init
            FirebaseApp.initializeApp( context );
            // Init Notification
            NotificationScheduler.getInstance().scheduleNotification( context );
            // Load Ads
            AdsManager.getInstance().preloadInterstitialAd( context );
            AdsManager.getInstance().preloadRewardedAd( context );
            // Dismiss Notification
            GoogleFirebaseMessagingService.cancelNotification();
        } catch ( Exception e ) {
            ErrorLogger.logError( logTag, "onCreate", e );
        }
    }

    @Override protected void onResume() {
        super.onResume();
        try {
            // Loading on every resume, not only on creation, means that returning to this screen,
            // for example from the store, repeats the load and the checks.
            getAppData();
        } catch ( Exception e ) {
            ErrorLogger.logError( logTag, "onResume", e );
        }
    }
}
