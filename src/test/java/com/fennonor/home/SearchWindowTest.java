/*
 * Checks the search window against the engine: its start state, the listing of matches, and empty
 * or unmatched input. It also covers narrowing with a second search, resetting by button and by a
 * SearchReset event, minimising, and the messages shown when the engine is not initialised or
 * count messages arrive. putTwice seeds one value at offsets 16 and 64, so a search for it has two
 * matches.
 */
package com.fennonor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import android.view.View;

import com.fennonor.R;
import com.syvimex.bean.SearchReset;
import com.syvimex.jni.NativeCtrl;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchWindowTest extends AppTest {

    private void putTwice(String value) {
        NativeCtrl.getInstance().modifyData(BASE, 16, value, 0);
        NativeCtrl.getInstance().modifyData(BASE, 64, value, 0);
    }

    @Test
    public void startInitsEngineAndOpensSearchWindow() {
        assertTrue(NativeCtrl.isInited());
        SearchActivity page = search.get();
        // A fresh window shows a count of 0 and a 0 in its input hint.
        assertEquals(page.getString(R.string.searchCount, "0"), text(page, R.id.search_count).getText().toString());
        assertEquals(page.getString(R.string.inputudpatenumb, "0"), text(page, R.id.search_edit).getHint().toString());
        home.get().findViewById(R.id.home_open_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchListsEveryMatch() throws InterruptedException {
        putTwice("777");
        search("777");
        SearchActivity page = search.get();
        // Each row is the value, decimal base and offset; both seeded addresses appear, in offset
        // order.
        assertEquals(Arrays.asList("777 268435456 16", "777 268435456 64"), rows(page, R.id.search_recyclerView));
        assertEquals(page.getString(R.string.search_x_data, "2"), text(page, R.id.search_count).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_updates).getVisibility());
        assertEquals(page.getString(R.string.search_again), text(page, R.id.search_confirmSearch).getText().toString());
    }

    @Test
    public void emptyInputToastsAndNoMatchShowsNoData() throws InterruptedException {
        SearchActivity page = search.get();
        text(page, R.id.search_confirmSearch).performClick();
        // Empty input shows a toast, and no loading dialog is ever created, so dialog stays null.
        assertEquals(page.getString(R.string.searchvaluedontnull), ShadowToast.getTextOfLatestToast());
        assertEquals(null, page.dialog);
        search("12345");
        // A value held nowhere shows the no-data view and a zero count.
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_notdata).getVisibility());
        assertEquals(page.getString(R.string.searchCount, "0"), text(page, R.id.search_count).getText().toString());
    }

    @Test
    public void searchAgainKeepsMatchesThatNowHoldTheNewValue() throws InterruptedException {
        putTwice("777");
        search("777");
        // Only offset 16 changes, so a second search for 778 keeps it and drops 64.
        NativeCtrl.getInstance().modifyData(BASE, 16, "778", 0);
        SearchActivity page = search.get();
        // Pressing confirm while results are on screen first shows the input layout and the change
        // view again.
        text(page, R.id.search_confirmSearch).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_llayout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_change).getVisibility());
        search("778");
        assertEquals(Arrays.asList("778 268435456 16"), rows(page, R.id.search_recyclerView));
        // Narrowed results use a different count text and hide the batch button, here with one
        // match.
        assertEquals(page.getString(R.string.searchdatanum), text(page, R.id.search_count).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.search_updates).getVisibility());
    }

    @Test
    public void resetRestoresPageAndEngineSearchesAfresh() throws InterruptedException {
        putTwice("777");
        search("777");
        SearchActivity page = search.get();
        text(page, R.id.search_research).performClick();
        // A reset by button ends with the researched toast and the confirm label back to its first
        // text.
        waitFor(() -> page.getString(R.string.researched).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(page.getString(R.string.confirmSearch), text(page, R.id.search_confirmSearch).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_llayout).getVisibility());
        search("0");
        // After a reset, searching for 0 scans memory afresh instead of narrowing the old two
        // matches, so the count is 1022.
        assertEquals(page.getString(R.string.searchCount, "1022"), text(page, R.id.search_count).getText().toString());

        int toasts = ShadowToast.shownToastCount();
        // A posted SearchReset resets the page too, but unlike the button it adds no toast.
        EventBus.getDefault().post(new SearchReset());
        waitFor(() -> page.getString(R.string.confirmSearch).equals(text(page, R.id.search_confirmSearch).getText().toString()));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void backIconAndOutsideTapMinimize() {
        search.get().findViewById(R.id.header_back).performClick();
        // The header back icon moves the task to the back.
        assertTrue(shadowOf(search.get()).isTaskMovedToBack());
        // A second window lets the test check the outside tap on a page whose task has not yet
        // been moved back.
        ActivityController<SearchActivity> other = Robolectric.buildActivity(SearchActivity.class).setup();
        assertFalse(shadowOf(other.get()).isTaskMovedToBack());
        other.get().findViewById(R.id.wind_container).performClick();
        assertTrue(shadowOf(other.get()).isTaskMovedToBack());
        other.destroy();
    }

    @Test
    public void gameNotStartedAndCountMessages() throws Exception {
        Field inited = NativeCtrl.class.getDeclaredField("s_bInited");
        inited.setAccessible(true);
        // Clearing the engine's inited flag by reflection makes the search end with the
        // not-started text in the count view.
        inited.setBoolean(null, false);
        SearchActivity page = search.get();
        text(page, R.id.search_edit).setText("777");
        text(page, R.id.search_confirmSearch).performClick();
        waitFor(() -> "游戏未启动！".equals(text(page, R.id.search_count).getText().toString()));

        // A 2002 message with arg1 of 3 puts 3 into the input hint, and 5002 sets it back to 0.
        page.clientMessenger.send(Message.obtain(null, 2002, 3, 0));
        idle();
        assertEquals(page.getString(R.string.inputudpatenumb, "3"), text(page, R.id.search_edit).getHint().toString());
        page.clientMessenger.send(Message.obtain(null, 5002));
        idle();
        assertEquals(page.getString(R.string.inputudpatenumb, "0"), text(page, R.id.search_edit).getHint().toString());
    }
}
