/*
 * Drives the app the way a user would, starting from the launcher activity. It advances the splash
 * until either the language dialog or the next activity appears. If the dialog is up, it picks the
 * first language listed. It then launches the activity the splash started, waits for the player
 * profile and prints the visible texts of each screen it reaches. Finally it draws the last screen
 * into a bitmap and writes it as a PNG under target.
 */
package com.teldezo.quiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldezo.quiz.ui.activity.SplashActivity;
import com.teldezo.quiz.ui.dialog.LanguageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README), not a test: runs the app from its launcher activity against the
 * stand-in server as a user would, prints each screen it reaches and saves a screenshot of the
 * last one. Its name keeps it out of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Prints the quiz.server system property, so the output shows which server address the run
        // used.
        System.out.println("stand-in server: " + System.getProperty("quiz.server"));
        Activity current = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        print(current);
        final Activity splash = current;
        // The third term only moves the clock by 100 ms and returns false. The loop therefore
        // keeps ticking the splash's timers until the dialog shows or an activity has been
        // started.
        waitFor("the language dialog or Home", () -> showing(latestDialog(), LanguageDialog.class)
                || shadowOf(splash).peekNextStartedActivity() != null || advanceSplash());
        Dialog dialog = latestDialog();
        // When a language is already remembered, the splash starts the next screen directly and
        // this branch is skipped.
        if (showing(dialog, LanguageDialog.class)) {
            RecyclerView list = dialog.findViewById(R.id.app__language_list);
            waitFor("the languages", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            // The list is measured 1080 wide exactly and at most 1920 high, then laid out. Without
            // this the RecyclerView has no bound children and getChildAt(0) would return null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            System.out.println("screen: LanguageDialog " + texts(dialog.getWindow().getDecorView()));
            // Clicks the first row's content view, which selects the first language the server
            // returned.
            View row = list.getChildAt(0).findViewById(R.id.app__language_content);
            System.out.println("pick: " + texts(row));
            row.performClick();
            waitFor("Home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        }
        // Unlike peek, getNextStartedActivity removes the intent, and its component names the
        // class to build. That class is loaded by name and narrowed to Activity so the launch does
        // not depend on a fixed type.
        Intent next = shadowOf(splash).getNextStartedActivity();
        current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        final Activity home = current;
        // The profile view becomes visible only once the player has loaded, so the screenshot
        // shows the filled screen.
        waitFor("the player", () -> home.findViewById(R.id.app__home_profile).getVisibility() == View.VISIBLE);
        print(current);
        View decor = current.getWindow().getDecorView();
        // The bitmap matches the decor's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/app-start.png");
    }

    /**
     * Always returns false so that it can sit inside a waitFor condition purely for its side
     * effect of moving time on by 100 ms.
     */
    private static boolean advanceSplash() {
        advance(100);
        return false;
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName() + " "
                + texts(activity.getWindow().getDecorView()));
    }

    /**
     * Walks the view tree depth first and collects the text of every visible TextView with
     * non-empty text, buttons included. An invisible or gone view hides its whole subtree. For
     * example, a visible layout holding a title and a gone label yields only the title.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
