/*
 * Runs the home screen: it wires the menu buttons, runs Facebook and Google sign-in, and switches
 * the screen between guest and signed-in layouts. After a sign-in, the account is stored through
 * PlayerAccount.login and then loadPlayerInfo starts PlayerInfoTask. That task fills AppCache.user
 * on a pool thread, and onPlayerInfoLoaded redraws the profile on the main thread through
 * updatePlayerInfoView and toggleVersusAndLoginView. NotificationCheckTask drives the
 * new-notification badge in the same way, and LogoutTask clears the account and caches before
 * swapping in the trial profile. The code shares state through AppCache.user, AppCache.ready and
 * the social info held by PlayerAccount.
 */
package com.teldezo.quiz.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.R;
import com.teldezo.quiz.account.PlayerAccount;
import com.teldezo.quiz.cache.CacheManager;
import com.teldezo.quiz.cache.NotifyManager;
import com.teldezo.quiz.cache.PlayerDeviceManager;
import com.teldezo.quiz.cache.PlayerRepository;
import com.teldezo.quiz.cache.ScoreManager;
import com.teldezo.quiz.language.GameLanguageManager;
import com.teldezo.quiz.trial.TrialManager;
import com.teldezo.quiz.model.Country;
import com.teldezo.quiz.model.MatchListItem;
import com.teldezo.quiz.model.MatchSummary;
import com.teldezo.quiz.model.Player;
import com.teldezo.quiz.model.PlayerResult;
import com.teldezo.quiz.model.RoundEntry;
import com.teldezo.quiz.model.UserInfo;
import com.teldezo.quiz.ui.circle.CircleTransform;
import com.teldezo.quiz.ui.dialog.LanguageDialog;
import com.teldezo.quiz.ui.dialog.LoginDialog;
import com.teldezo.quiz.ui.dialog.SettingsDialog;
import com.teldezo.quiz.util.FacebookUrls;
import com.teldezo.quiz.util.LabelFormatter;
import com.common.log.ErrorLogger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class HomeActivity extends BaseActivity {
    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable, so a second
     * press inside that window exits.
     */
    private boolean isExiting = false;

    private CallbackManager callbackManager = null;

    private GoogleApiClient googleApiClient = null;

    /**
     * On the first resume the profile is loaded from scratch; later resumes only redraw it from
     * the AppCache.user already loaded.
     */
    private boolean isFirstResume = true;
    /**
     * Passed to startActivityForResult for the Google sign-in intent. onActivityResult sends this
     * code to the Google branch and hands every other code to the Facebook callbackManager, so a
     * Facebook result arriving with this code would be handled as Google.
     */
    private int googleSignInRequestCode = 1000;

    private View profileView = null;
    private ImageView avatarView = null;
    private TextView nameView = null;
    private TextView levelView = null;
    private ImageView languageFlagView = null;

    private View socialView = null;
    private ImageView socialIconView = null;

    private View notifyButton = null;
    private View notifyNewBadge = null;

    private View joinButton = null;
    private View versusButton = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup sits in one try, so a failure partway leaves later fields null. For
        // example, if setup fails before callbackManager is created, the later onActivityResult
        // call on it throws and is only logged.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.app__home_activity);
            // Firebase is started here, before any PlayerInfoTask can read the FirebaseInstanceId
            // token in loadPlayerInfoInBackground.
            FirebaseApp.initializeApp(context);

            versusButton = findViewById(R.id.app__home_versus);
            versusButton.setOnClickListener(this);

            joinButton = findViewById(R.id.app__home_join);
            joinButton.setOnClickListener(this);

            notifyButton = findViewById(R.id.app__home_notify);
            notifyButton.setOnClickListener(this);

            notifyNewBadge = findViewById(R.id.app__home_notify_new);

            // This must come after the versus, join and notify buttons are looked up, because
            // toggleVersusAndLoginView sets their visibility.
            toggleVersusAndLoginView();

            findViewById(R.id.app__home_classic).setOnClickListener(this);
            findViewById(R.id.app__home_avatar).setOnClickListener(this);
            findViewById(R.id.app__home_language).setOnClickListener(this);
            findViewById(R.id.app__home_ranking).setOnClickListener(this);
            findViewById(R.id.app__home_setting).setOnClickListener(this);

            profileView = findViewById(R.id.app__home_profile);
            avatarView = findViewById(R.id.app__home_avatar);
            nameView = findViewById(R.id.app__home_name);
            levelView = findViewById(R.id.app__home_level);
            languageFlagView = findViewById(R.id.app__home_language_remembered);
            socialView = findViewById(R.id.app__home_social_view);
            socialIconView = findViewById(R.id.app__home_social);
            // Placed after languageFlagView is looked up, because updateLanguageFlag loads the
            // flag image into it.
            updateLanguageFlag();

            // The comparison is an exact string match on the application id, so any build with a
            // different package name hides the language button.
            if (!getPackageName().equals("com.teldezo.millionaire.oo"))
                findViewById(R.id.app__home_language).setVisibility(View.GONE);

            /** Facebook Login **/
            callbackManager = CallbackManager.Factory.create();
            // These callbacks fire only because onActivityResult forwards non-Google results to
            // callbackManager; without that forwarding, Facebook login would never report back.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    try {
                        // Right after login the SDK may not have a Profile yet. A one-shot
                        // ProfileTracker waits for the first change, and stopTracking keeps it
                        // from firing again. It then continues exactly like the else branch.
                        if (Profile.getCurrentProfile() == null) {
                            new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                    stopTracking();

                                    // Stores the new profile so that handleFacebookLoginSuccess,
                                    // which reads Profile.getCurrentProfile, sees it.
                                    Profile.setCurrentProfile(currentProfile);
                                    dismissLoadingDialog();
                                    handleFacebookLoginSuccess();
                                }
                            }.startTracking();
                        } else {
                            dismissLoadingDialog();
                            handleFacebookLoginSuccess();
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onSuccess", e);
                    }
                }

                // A cancelled login is treated the same as an error: the loading dialog is closed
                // and both account stores are logged out.
                @Override
                public void onCancel() {
                    try {
                        dismissLoadingDialog();
                        handleSocialLoginFailed();
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onCancel", e);
                    }
                }

                @Override
                public void onError(FacebookException exception) {
                    try {
                        dismissLoadingDialog();
                        handleSocialLoginFailed();

                        ErrorLogger.log(TAG, "onError", exception);
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onError", e);
                    }
                }
            });

            /** Google Login **/
            GoogleSignInOptions gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestProfile()
                    .requestId()
                    .build();

            // The client carries the sign-in options that request profile and id, which
            // handleGoogleSignIn reads as name, id and photo.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onCreate", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Runs on every resume so the badge reflects notifications that arrived while another
            // screen was open.
            checkNotifications();

            if (isFirstResume) {
                isFirstResume = false;
                loadPlayerInfo();
            } else updatePlayerInfoView();
            UserInfo userInfo = PlayerAccount.getInstance().getSocial();
            // The login prompt appears only when there is no social id and AppCache.ready is set.
            // Resetting ready to false means later resumes do not prompt again until something
            // sets it true.
            if ((userInfo == null || userInfo.id == null || userInfo.id.length() == 0) &&
                    AppCache.ready) {
                AppCache.ready = false;
                showLoginDialog(false);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onResume", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == googleSignInRequestCode) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // On failure, the loading dialog shown by onGoogleLogin is closed and any partial
                // login state is cleared by handleSocialLoginFailed.
                if (result.isSuccess())
                    handleGoogleSignIn(result.getSignInAccount());
                else handleSocialLoginFailed();
            } else callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onActivityResult", e);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s sets the flag and shows the toast, and a press at 1.5 s exits. A
        // press at 2.5 s comes after the reset and starts the cycle again.
        if (isExiting)
            super.onBackPressed();
        else {
            isExiting = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            // The Handler is created on the main thread, so the reset runs there and isExiting is
            // only touched on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExiting = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so base-class handling applies to every clicked view before the
        // home-specific dispatch.
        super.onClick(v);

        try {
            int id = v.getId();

            // A guest, meaning no or empty social id, gets the login dialog with login required; a
            // signed-in player opens the profile of AppCache.user.
            if (id == R.id.app__home_avatar) {
                UserInfo userInfo = PlayerAccount.getInstance().getSocial();
                if (userInfo == null || userInfo.id == null || userInfo.id.length() == 0)
                    showLoginDialog(true);
                else showPlayerProfile(AppCache.user);
            } else if (id == R.id.app__home_notify)
                startActivity(new Intent(context, NotifyActivity.class));
            else if (id == R.id.app__home_classic)
                startClassicGame();
            else if (id == R.id.app__home_versus)
                startActivity(new Intent(context, VersusActivity.class));
            else if (id == R.id.app__home_join)
                showLoginDialog(false);
            else if (id == R.id.app__home_language)
                showLanguageDialog();
            else if (id == R.id.app__home_ranking)
                startActivity(new Intent(context, RankingActivity.class));
            else if (id == R.id.app__home_setting)
                showSettingDialog();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onClick", e);
        }
    }

    /**
     * Performs sign-out and cache clearing off the main thread, then updates the views in
     * onPostExecute on the main thread.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return logOutInBackground(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onLogoutFinished(aVoid);
        }
    }

    /**
     * onPreExecute shows the loading dialog and hides the profile block. onPlayerInfoLoaded then
     * shows the profile again through updatePlayerInfoView and closes the dialog.
     */
    private class PlayerInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return loadPlayerInfoInBackground(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onPlayerInfoLoaded(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                displayLoadingDialog(false);
                profileView.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                ErrorLogger.log(TAG, "onPreExecute", e);
            }
        }
    }

    /**
     * The result list is null when the background fetch throws, and onNotificationsLoaded treats
     * that like an empty list.
     */
    private class NotificationCheckTask extends AsyncTask<Void, Void, ArrayList<MatchListItem>> {

        @Override
        protected ArrayList<MatchListItem> doInBackground(Void... params) {
            return loadNotificationsInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList<MatchListItem> items) {
            super.onPostExecute(items);
            onNotificationsLoaded(items);
        }
    }

    /**
     * Succeeds only when both an access token and a Profile exist and the id, name and derived
     * picture URL are all non-empty. Anything else goes through the failure path, which logs out
     * both account stores.
     */
    private void handleFacebookLoginSuccess() {
        try {
            boolean isLogin = AccessToken.getCurrentAccessToken() != null;
            Profile profile = Profile.getCurrentProfile();
            if (!isLogin || profile == null) {
                handleSocialLoginFailed();
                return;
            }
            String name = profile.getName();
            String id = profile.getId();
            String avatar = FacebookUrls.getFacebookPictureUrl(id);
            if (id == null || id.length() == 0 || name == null || name.length() == 0 ||
                    avatar == null || avatar.length() == 0) {
                handleSocialLoginFailed();
                return;
            }
            // Stores the account with the provider tag "f" (Google uses "g" below); loadPlayerInfo
            // then fetches the player for this account.
            PlayerAccount.getInstance().login(id, name, avatar, "f");
            loadPlayerInfo();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "receiveFacebookLoginSuccess", e);
        }
    }

    private void handleGoogleSignIn(GoogleSignInAccount acc) {
        try {
            // Starts from a default avatar and replaces it with the account photo when one exists,
            // so an account without a photo still passes the non-empty avatar check below.
            String avatar = pickRandomAvatarUrl();
            if (acc.getPhotoUrl() != null)
                avatar = acc.getPhotoUrl().toString();
            String name = acc.getDisplayName();
            String id = acc.getId();
            if (id == null || id.length() == 0 || name == null || name.length() == 0 ||
                    avatar == null || avatar.length() == 0) {
                handleSocialLoginFailed();
                return;
            }
            PlayerAccount.getInstance().login(id, name, avatar, "g");
            loadPlayerInfo();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "receiveGoogleLoginSuccess", e);
        }
    }

    /**
     * Logs out of both PlayerRepository and PlayerAccount so no half-signed-in state remains, and
     * closes any loading dialog opened before sign-in.
     */
    private void handleSocialLoginFailed() {
        try {
            PlayerRepository.getInstance().logout();
            PlayerAccount.getInstance().logout();
            dismissLoadingDialog();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "receiveSocialLoginFailed", e);
        }
    }

    /**
     * Falls back to the fixed default when updateInfo or its storeList is missing or empty, or
     * when anything throws. Otherwise it takes a uniform random index, so a list of 3 entries
     * gives index 0, 1 or 2.
     */
    private String pickRandomAvatarUrl() {
        String avatar = "https://assets.example/quiz/avatar/avatar_leopard.png";
        try {
            if (AppCache.updateInfo == null || AppCache.updateInfo.storeList == null || AppCache.updateInfo.storeList.size() == 0)
                return avatar;
            Random rand = new Random();
            final int randomIndex = rand.nextInt(AppCache.updateInfo.storeList.size());
            final int index = randomIndex >= AppCache.updateInfo.storeList.size() ? 0 : randomIndex;
            // The chosen entry of AppCache.updateInfo.storeList is used as the avatar string.
            avatar = AppCache.updateInfo.storeList.get(index);
            return avatar;
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getRandomAvatar", e);
            return avatar;
        }
    }

    private void loadPlayerInfo() {
        try {
            PlayerInfoTask playerInfoTask = new PlayerInfoTask();
            // THREAD_POOL_EXECUTOR lets this task run alongside NotificationCheckTask, which the
            // same onResume may start, instead of queuing behind it on AsyncTask's default serial
            // executor.
            playerInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getPlayerInfo", e);
        }
    }

    private void checkNotifications() {
        try {
            UserInfo userInfo = PlayerAccount.getInstance().getSocial();
            // Only a stored social id triggers the check; for guests the task is not started and
            // the badge keeps its current visibility.
            if (userInfo != null && userInfo.id != null) {
                NotificationCheckTask notificationCheckTask = new NotificationCheckTask();
                notificationCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getPlayerInfo", e);
        }
    }

    /**
     * Redraws the profile from AppCache.user and, whether or not a user is cached, ends by syncing
     * the versus, join and notify buttons with the account state.
     */
    private void updatePlayerInfoView() {
        try {
            profileView.setVisibility(View.VISIBLE);

            if (AppCache.user != null) {
                Player player = AppCache.user;
                nameView.setText(player.name);

                // The trial guest gets the bundled default avatar and no provider badge; every
                // other player gets a network avatar.
                if (player.id.equals(TrialManager.guestId)) {
                    avatarView.setImageResource(R.drawable.app__ic_avatar_default);
                    socialView.setVisibility(View.INVISIBLE);
                } else {
                    // Picasso shows the default avatar as a placeholder while loading and crops
                    // the image to a circle through CircleTransform.
                    Picasso.with(context).load(player.avatar)
                            .placeholder(R.drawable.app__ic_avatar_default)
                            .transform(new CircleTransform()).into(avatarView);

                    socialView.setVisibility(View.VISIBLE);
                    // The provider icon is chosen by id prefix: "f" shows Facebook, "g" shows
                    // Google, and any other prefix falls back to the Facebook icon.
                    if (player.id.startsWith("f"))
                        socialIconView.setImageResource(R.drawable.app__ic_facebook_purple);
                    else if (player.id.startsWith("g"))
                        socialIconView.setImageResource(R.drawable.app__ic_google_purple);
                    else socialIconView.setImageResource(R.drawable.app__ic_facebook_purple);
                }

                String level = LabelFormatter.getLevelText(player.level);
                levelView.setText(level);
            }

            toggleVersusAndLoginView();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "updatePlayerInfoView", e);
        }
    }

    /**
     * isRequired is true from the avatar tap and false from the join button and the resume prompt.
     * Each provider handler opens the loading dialog before starting its flow, and the result
     * handlers close it.
     */
    private void showLoginDialog(boolean isRequired) {
        try {
            LoginDialog loginDialog = new LoginDialog(context);
            loginDialog.setCancelable(true);
            loginDialog.setListener(new LoginDialog.LoginListener() {
                @Override
                public void onFacebookLogin() {
                    super.onFacebookLogin();

                    try {
                        displayLoadingDialog(true);
                        // Only the public_profile permission is requested; the result returns
                        // through onActivityResult and callbackManager.
                        LoginManager.getInstance().logInWithReadPermissions(HomeActivity.this, Arrays.asList("public_profile"));
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onFacebook", e);
                    }
                }

                @Override
                public void onGoogleLogin() {
                    super.onGoogleLogin();

                    try {
                        displayLoadingDialog(true);
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                        // The result arrives in onActivityResult under googleSignInRequestCode.
                        startActivityForResult(signInIntent, googleSignInRequestCode);
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onGoogle", e);
                    }
                }
            });
            loginDialog.setRequireLogin(isRequired);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "initLoginDialog", e);
        }
    }

    private void showLanguageDialog() {
        try {
            LanguageDialog languageDialog = new LanguageDialog(context);
            languageDialog.setListener(new LanguageDialog.LanguageListener() {
                @Override
                public void onLanguageSelected(Country country) {
                    super.onLanguageSelected(country);

                    // After a language change it repeats the loads of a fresh start, namely
                    // notifications and player info, and redraws the flag.
                    try {
                        checkNotifications();
                        loadPlayerInfo();
                        updateLanguageFlag();
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onSelected", e);
                    }
                }
            });
            languageDialog.setCancelable(true);
            languageDialog.show();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "initLanguageDialog", e);
        }
    }

    private void updateLanguageFlag() {
        try {
            Country country = GameLanguageManager.getInstance().getRememberedLanguage();
            // With no remembered language, the flag view keeps whatever it showed before.
            if (country != null)
                Picasso.with(context).load(country.flagUrl)
                        .transform(new CircleTransform()).into(languageFlagView);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "updateLanguageFlag", e);
        }
    }

    private void showSettingDialog() {
        try {
            SettingsDialog settingDialog = new SettingsDialog(context);
            settingDialog.setListener(new SettingsDialog.SettingsListener() {
                @Override
                public void onLogout() {
                    super.onLogout();

                    try {
                        // Logout runs as LogoutTask, so the dialog callback returns at once and
                        // the views update only when the task finishes.
                        logoutAndUnregister();
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onSound", e);
                    }
                }

                @Override
                public void onSoundToggle(boolean isOn) {
                    super.onSoundToggle(isOn);

                    try {
                        // The dialog's sound switch is passed straight to setSoundEnabled.
                        setSoundEnabled(isOn);
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onSound", e);
                    }
                }
            });
            settingDialog.setCancelable(true);
            settingDialog.show();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "initSettingDialog", e);
        }
    }

    private void logoutAndUnregister() {
        try {
            LogoutTask logoutTask = new LogoutTask();
            logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "logoutAndUnregister", e);
        }
    }

    /**
     * Packs the current AppCache.user and an empty PlayerResult into a MatchSummary with matchType
     * 1. It is sent as JSON text under the "GAME_TRANSPORT" extra, which MatchLoadingActivity
     * receives.
     */
    private void startClassicGame() {
        try {
            RoundEntry roundEntry = new RoundEntry();
            roundEntry.player = AppCache.user;
            roundEntry.round = new PlayerResult();

            MatchSummary matchSummary = new MatchSummary();
            matchSummary.roundMe = roundEntry;
            matchSummary.matchType = 1;

            Intent classicIntent = new Intent(context, MatchLoadingActivity.class);
            classicIntent.putExtra("GAME_TRANSPORT", matchSummary.toJson().toString());
            startActivity(classicIntent);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "buttonClassicCallback", e);
        }
    }

    /**
     * A guest, meaning a null or empty id, loses the versus button with GONE, so the layout closes
     * its space, and sees join. Notify is only INVISIBLE, so its slot is kept. A signed-in player
     * gets the reverse.
     */
    private void toggleVersusAndLoginView() {
        try {
            UserInfo userInfo = PlayerAccount.getInstance().getSocial();
            if (userInfo == null || userInfo.id == null || userInfo.id.length() == 0) {
                versusButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.VISIBLE);
                notifyButton.setVisibility(View.INVISIBLE);
            } else {
                versusButton.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
                notifyButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "toggleVersusAndLoginView", e);
        }
    }

    private void onLogoutFinished(Void aVoid) {
        try {
            // After logout the trial profile becomes the cached user, so the redraw shows the
            // guest avatar and the join button.
            AppCache.user = TrialManager.getInstance(context).getTrialProfile();
            updatePlayerInfoView();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onPostExecute", e);
        }
    }

    /**
     * Signs out of the Facebook SDK, then PlayerAccount and PlayerRepository, then clears the
     * cache, notifications and scores. A throw skips the remaining steps but is only logged, and
     * onLogoutFinished still runs.
     */
    private Void logOutInBackground(Void... params) {
        try {
            LoginManager.getInstance().logOut();

            PlayerAccount.getInstance().logout();
            PlayerRepository.getInstance().logout();

            CacheManager.getInstance().clear();
            NotifyManager.getInstance().clearNotifications();
            ScoreManager.getInstance().clearScores();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "doInBackground", e);
        }
        return null;
    }

    private void onNotificationsLoaded(ArrayList<MatchListItem> items) {
        try {
            // The badge shows when at least one item came back; a null result from a failed fetch
            // or an empty list hides it.
            if (items != null && items.size() != 0)
                notifyNewBadge.setVisibility(View.VISIBLE);
            else notifyNewBadge.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onPostExecute", e);
        }
    }

    private ArrayList<MatchListItem> loadNotificationsInBackground(Void... params) {
        ArrayList<MatchListItem> items = null;
        try {
            // Runs on a pool thread from NotificationCheckTask; any exception leaves items null.
            items = NotifyManager.getInstance().getPlayerNotify(0);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "doInBackground", e);
        }
        return items;
    }

    private void onPlayerInfoLoaded(Void aVoid) {
        try {
            // A null user after loading counts as a failed login and clears the account. The
            // dialog is closed here in every case to match the one opened in onPreExecute.
            if (AppCache.user != null)
                updatePlayerInfoView();
            else handleSocialLoginFailed();
            dismissLoadingDialog();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onPostExecute", e);
        }
    }

    private Void loadPlayerInfoInBackground(Void... params) {
        Void aVoid = null;
        try {
            UserInfo userInfo = PlayerAccount.getInstance().getSocial();
            // Only a null id selects the trial profile; a non-null but empty id takes the fetch
            // branch.
            if (userInfo == null || userInfo.id == null)
                AppCache.user = TrialManager.getInstance(context).getTrialProfile();
            else {
                // Runs on a pool thread and writes AppCache.user, which onPlayerInfoLoaded later
                // reads on the main thread. The device token is registered only for a social
                // account, after the player has been fetched.
                AppCache.user = PlayerRepository.getInstance().fetchPlayerInfo(true);
                PlayerDeviceManager.getInstance().setPlayerDevice(FirebaseInstanceId.getInstance().getToken());
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "doInBackground", e);
        }
        return aVoid;
    }
}
