package com.teldezo.quiz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teldezo.quiz.server.QuizServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Runs the app under Robolectric against the stand-in server. The app keeps its state in
 * singletons and static fields, which outlive one test in Robolectric's shared class loader, so
 * each test starts from a fresh process state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected QuizServer server;

    @Before
    public void startServer() throws Exception {
        resetProcessState();
        server = QuizServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Nulls the singletons, stores and caches that a new process would not have. */
    private static void resetProcessState() throws Exception {
        Path root = Paths.get("target/classes");
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(p -> root.relativize(p).toString())
                    .filter(n -> (n.startsWith("com/teldezo/") || n.startsWith("com/base/"))
                            && n.endsWith(".class") && !n.contains("$") && !n.contains("/R."))
                    .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList());
        }
        ClassLoader loader = AppTestBase.class.getClassLoader();
        for (String name : names) {
            Class<?> type = Class.forName(name, false, loader);
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType().isPrimitive()) {
                    continue;
                }
                String f = field.getName();
                if (f.equals("instance") || f.equals("prefs") || f.equals("preferences") || f.equals("socialStore")
                        || f.equals("cachedData") || type == AppCache.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        AppCache.ready = false;
    }

    /** Runs what is due on the main looper until the condition holds; background work goes on. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static boolean showing(Dialog dialog, Class<?> type) {
        return dialog != null && type.isInstance(dialog) && dialog.isShowing();
    }

    /** Counts the rows of the list as its adapter announces them (inserted less removed) from now on. */
    protected static int[] announcedRows(RecyclerView list) {
        int[] rows = {list.getAdapter().getItemCount()};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                rows[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                rows[0] -= count;
            }
        });
        return rows;
    }

    protected static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
    }
}
