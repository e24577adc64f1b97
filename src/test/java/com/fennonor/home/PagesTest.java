/*
 * Drives the pages that SearchActivity opens for a result. openChild takes the next intent started
 * for a result, checks its target class and builds that page. returnToSearch hands the child's
 * result code and intent back to the search page. found checks what the engine itself now holds.
 */
package com.fennonor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fennonor.R;
import com.syvimex.jni.NativeCtrl;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class PagesTest extends AppTest {
    /**
     * The intent last taken by openChild; returnToSearch replays the child's result against it, so
     * openChild must come first for the same page.
     */
    private IntentForResult opened;

    private <T extends Activity> T openChild(Class<T> page) {
        opened = shadowOf(search.get()).getNextStartedActivityForResult();
        assertEquals(page.getName(), opened.intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, opened.intent).setup().get();
    }

    private void returnToSearch(Activity child) {
        shadowOf(search.get()).receiveResult(opened.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private void enter(UpdateActivity page, String value) throws InterruptedException {
        text(page, R.id.update_edit).setText(value);
        page.findViewById(R.id.update_confirm).performClick();
        // Either outcome ends the wait: a successful reply finishes the page, while an empty value
        // or a failed reply shows a toast.
        waitFor(() -> page.isFinishing() || ShadowToast.shownToastCount() > 0);
    }

    private UpdateActivity foundTwiceAndBatch() throws InterruptedException {
        NativeCtrl.getInstance().modifyData(BASE, 16, "777", 0);
        NativeCtrl.getInstance().modifyData(BASE, 64, "777", 0);
        search("777");
        // With matches at 16 and 64, the batch button opens BatchUpdateActivity.
        search.get().findViewById(R.id.search_updates).performClick();
        return openChild(BatchUpdateActivity.class);
    }

    /** The offsets where a fresh engine search finds the value. */
    private String found(String value) throws Exception {
        // Resets first so the search scans memory afresh instead of narrowing earlier results.
        NativeCtrl.getInstance().reset();
        JSONArray data = new JSONObject(NativeCtrl.getInstance().search(value, 0)).getJSONArray("data");
        StringBuilder offsets = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            offsets.append(data.getJSONObject(i).getInt("offset")).append(' ');
        }
        return offsets.toString().trim();
    }

    @Test
    public void modifyOneWritesGameMemoryAndClosesSearchWindow() throws Exception {
        NativeCtrl.getInstance().modifyData(BASE, 64, "777", 0);
        search("777");
        ((RecyclerView) search.get().findViewById(R.id.search_recyclerView)).getChildAt(0).performClick();
        // Tapping the only row started the one-item UpdateActivity for a result.
        UpdateActivity page = openChild(UpdateActivity.class);
        enter(page, "555");
        assertEquals(1001, shadowOf(page).getResultCode());
        // found scans afresh, so "64" shows that the engine memory now holds 555 at the chosen
        // offset.
        assertEquals("64", found("555"));
        returnToSearch(page);
        // Result 1001 makes the search page finish itself.
        assertTrue(search.get().isFinishing());
    }

    @Test
    public void batchModifyWritesAllAndHistoryListsThem() throws Exception {
        UpdateActivity page = foundTwiceAndBatch();
        assertEquals(page.getString(R.string.batch_count, "2"), text(page, R.id.update_info).getText().toString());
        enter(page, "600");
        assertEquals(1001, shadowOf(page).getResultCode());
        assertEquals("16 64", found("600"));

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        idle();
        // There are two rows because UpdateActivity appended one list holding both addresses to
        // searchResults.
        assertEquals(Arrays.asList("600 268435456 16", "600 268435456 64"), rows(history, R.id.history_recyclerView));
        assertEquals(View.GONE, history.findViewById(R.id.history_empty).getVisibility());
    }

    @Test
    public void leavingEmptyHistoryResetsSearchWithoutToast() throws InterruptedException {
        NativeCtrl.getInstance().modifyData(BASE, 64, "777", 0);
        search("777");
        SearchActivity page = search.get();
        page.findViewById(R.id.search_research).performClick(); // the toast follows a user's reset only
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // No update has succeeded, so searchResults is empty and the history page shows its empty
        // view.
        search("777");
        page.findViewById(R.id.header_history).performClick();
        HistoryActivity history = openChild(HistoryActivity.class);
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_empty).getVisibility());
        history.finish(); // what Android does on back above the search window
        // finish reports 1003 with the nullPage extra because the shared list is empty; passing
        // that back resets the search page without a second toast.
        assertEquals(1003, shadowOf(history).getResultCode());
        assertEquals("nullPage", shadowOf(history).getResultIntent().getStringExtra("history"));
        returnToSearch(history);
        waitFor(() -> page.getString(R.string.confirmSearch).equals(text(page, R.id.search_confirmSearch).getText().toString()));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void emptyValueSendsNothing() throws Exception {
        UpdateActivity page = foundTwiceAndBatch();
        // The empty value is rejected before sending: a toast appears, the page stays open, and
        // both addresses still hold 777.
        enter(page, "");
        assertEquals(page.getString(R.string.updatevaluedontnull), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals("16 64", found("777"));
    }
}
