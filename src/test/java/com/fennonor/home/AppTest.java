/*
 * Shared Robolectric setup for the app tests. Before each test it binds ServerCtrl for bindService
 * calls and clears SearchActivity's static results and count. It then starts HomeActivity and
 * builds SearchActivity from the intent that Home started. The helpers run the main looper while
 * NativeCtrl works on other threads, and read text or rows back from views.
 */
package com.fennonor.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fennonor.R;
import com.syvimex.jni.ServerCtrl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app from HomeActivity with ServerCtrl bound, the way Android would bind it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Base address for the tests; 0x10000000 appears as 268435456 in rows and JSON.
     */
    static final long BASE = 0x10000000L;
    Application app;
    ActivityController<HomeActivity> home;
    ActivityController<SearchActivity> search;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(ServerCtrl.class).onBind(new Intent(app, ServerCtrl.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServerCtrl.class), binder);
        // These statics survive between tests in one JVM, so they are reset before the pages
        // start.
        SearchActivity.searchResults.clear();
        SearchActivity.modifyCount = 0;
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Building SearchActivity from the intent HomeActivity actually started shows that Home
        // opened it at launch.
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        idle();
    }

    @After
    public void closeApp() {
        search.destroy();
        home.destroy();
    }

    static void idle() {
        // Runs the main-looper tasks that fall due within the next 200 ms of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Lets NativeCtrl's worker threads and the main looper run until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of a 10 ms real sleep plus an idle, about three seconds, before the
        // final assertion fails the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Types a value and presses confirm, then waits for the search answer. */
    void search(String value) throws InterruptedException {
        SearchActivity page = search.get();
        text(page, R.id.search_edit).setText(value);
        text(page, R.id.search_confirmSearch).performClick();
        waitFor(() -> !page.dialog.isShowing());
    }

    static List<String> rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows currently attached as children are read, and each row view must itself be
            // a TextView.
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }
}
