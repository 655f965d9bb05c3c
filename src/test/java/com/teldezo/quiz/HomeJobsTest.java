package com.teldezo.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.graphics.drawable.BitmapDrawable;

import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.teldezo.quiz.account.PlayerAccount;
import com.teldezo.quiz.ui.dialog.LoginDialog;
import com.teldezo.quiz.ui.activity.HomeActivity;
import com.teldezo.quiz.ui.activity.SplashActivity;
import com.teldezo.quiz.ui.dialog.LanguageDialog;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HomeJobsTest extends AppTestBase {

    @Before
    public void signedOut() {
        LoginManager.getInstance().logOut();
        ShadowLog.stream = System.out;
    }

    @Test
    public void guestSeesTrialPlayerAndBackTwiceCloses() {
        HomeActivity home = startHome();

        assertEquals(home.getString(R.string.app__guess), text(home, R.id.app__home_name));
        assertEquals("Level 1", text(home, R.id.app__home_level));
        assertEquals(R.drawable.app__ic_avatar_default, shadowOf(
                ((ImageView) home.findViewById(R.id.app__home_avatar)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.app__home_join).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.app__home_versus).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.app__home_notify).getVisibility());

        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        advance(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void facebookSignInShowsThePlayerAndRegistersTheDevice() {
        HomeActivity home = startHome();
        home.findViewById(R.id.app__home_join).performClick();
        Dialog login = latestDialog();
        assertTrue(showing(login, LoginDialog.class));
        click(login, R.id.app__login_facebook);
        Intent screen = answerFacebook(home, "1001", "Ann Lee");

        assertEquals("com.facebook.LOGIN", screen.getAction());
        assertEquals("f", PlayerAccount.getInstance().getSocial().type);
        Map<String, Object> player = server.player("f-1001");
        assertEquals("Ann Lee", player.get("name"));
        assertEquals("https://graph.facebook.com/1001/picture?type=large", player.get("avatar"));
        assertEquals("Ann Lee", text(home, R.id.app__home_name));
        assertEquals("Level 1", text(home, R.id.app__home_level));
        assertEquals(View.VISIBLE, home.findViewById(R.id.app__home_social_view).getVisibility());
        assertEquals(R.drawable.app__ic_facebook_purple, resId(home, R.id.app__home_social));
        assertEquals(View.VISIBLE, home.findViewById(R.id.app__home_versus).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.app__home_notify).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.app__home_join).getVisibility());
        waitFor("the device", () -> server.requests("addPlayerDevice").size() == 1);
        assertEquals(Arrays.asList(FirebaseInstanceId.getInstance().getToken()), server.player("f-1001").get("devices"));
    }

    @Test
    public void googleSignInShowsTheAccountWithItsPhoto() {
        HomeActivity home = startHome();
        home.findViewById(R.id.app__home_join).performClick();
        click(latestDialog(), R.id.app__login_google);
        ShadowActivity.IntentForResult screen = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.SIGN_IN", screen.intent.getAction());
        assertEquals(1000, screen.requestCode);
        String photo = server.baseUrl() + "/img/photo-7";
        shadowOf(home).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
                .putExtra("id", "77").putExtra("displayName", "Bo Chan").putExtra("photoUrl", photo));
        waitFor("the player", () -> "Bo Chan".equals(text(home, R.id.app__home_name)));

        assertEquals("g", PlayerAccount.getInstance().getSocial().type);
        assertEquals(photo, server.player("g-77").get("avatar"));
        assertEquals(R.drawable.app__ic_google_purple, resId(home, R.id.app__home_social));
        assertEquals(View.VISIBLE, home.findViewById(R.id.app__home_versus).getVisibility());
        ImageView avatar = home.findViewById(R.id.app__home_avatar);
        waitFor("the photo", () -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    // ---- helpers ----

    /** Answers the Facebook sign-in screen Home started, as the host would; waits for the player. */
    private Intent answerFacebook(HomeActivity home, String id, String name) {
        ShadowActivity.IntentForResult screen = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, screen.requestCode);
        shadowOf(home).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", id).putExtra("name", name));
        waitFor("the player", () -> name.equals(text(home, R.id.app__home_name)));
        return screen.intent;
    }

    private static int resId(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Starts the app from Splash, picks the first language in its dialog and starts Home. */
    private HomeActivity startHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the language dialog", () -> {
            advance(100);
            return showing(latestDialog(), LanguageDialog.class);
        });
        pickLanguage(latestDialog(), 0);
        waitFor("Home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        waitFor("the player", () -> home.findViewById(R.id.app__home_profile).getVisibility() == View.VISIBLE);
        return home;
    }

    private static void pickLanguage(Dialog dialog, int index) {
        RecyclerView list = dialog.findViewById(R.id.app__language_list);
        waitFor("the languages", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > index);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.getChildAt(index).findViewById(R.id.app__language_content).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
