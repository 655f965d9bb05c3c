/*
 * Checks that the app's launcher intent resolves first to SplashActivity, then launches that
 * activity through Robolectric and verifies that the application object is a MainApplication with
 * its static context set, and that the splash screen shows the loading string.
 */
package com.teldezo.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.teldezo.quiz.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class AppLaunchTest extends AppTestBase {

    @Test
    public void launcherStartsSplashWithTheApplication() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // found.get(0) throws if the package declares no launcher activity, so the test fails
        // there rather than at a later assertion.
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertNotNull(MainApplication.appContext);
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The loading label is taken as the fourth child of the layout's root view, so reordering
        // that layout breaks this lookup.
        TextView loading = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(3);
        assertEquals(splash.getString(R.string.app__text_loading), loading.getText().toString());
    }
}
