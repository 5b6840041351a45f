/*
 * Opens the eighth question from the list and checks its title and answer. Next and previous move
 * through the questions and wrap between the ends. Separate controllers then show that destroying
 * an older answer screen after a newer one has started leaves the newer screen's keep-screen-on
 * flag working.
 */
package com.orange.P458;

import static com.orange.P458.StartApp.next;
import static com.orange.P458.StartApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The list opens an answer; previous and next wrap between the first and the last; a late
 * destroy of an older answer screen leaves the open one working.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {
    @Test
    public void listOpensAnswerAndButtonsWrap() throws Exception {
        StartApp.phone();
        TPMSMainActivity main = StartApp.open();
        MoreTKListActivity list = StartApp.fromMore(main, R.id.btn_tk, MoreTKListActivity.class);
        ListView rows = list.findViewById(R.id.moreTKList);
        // Robolectric does not lay out list rows by itself; this creates them so `getChildAt(7)`
        // is not null.
        shadowOf(rows).populateItems();
        // Row 7 is zero-based, so it opens the eighth item.
        rows.performItemClick(rows.getChildAt(7), 7, 7);
        // Gives the click's queued work 200 ms to start the answer screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        MoreTKActivity answer = next(list, MoreTKActivity.class);
        TextView title = answer.findViewById(R.id.TKTitle);
        assertEquals(answer.getString(R.string.MoreTKItem8), title.getText().toString());
        assertEquals(answer.getString(R.string.MoreTKAns8), ((TextView) answer.findViewById(R.id.TKAns)).getText().toString());
        // From the eighth item, Next goes to the first, so the eighth is the last.
        tap(answer.findViewById(R.id.btn_next));
        assertEquals(answer.getString(R.string.MoreTKItem1), title.getText().toString());
        // Two steps back from the first: first wraps to eighth, then to seventh.
        tap(answer.findViewById(R.id.btn_pre));
        tap(answer.findViewById(R.id.btn_pre));
        assertEquals(answer.getString(R.string.MoreTKItem7), title.getText().toString());

        // An older answer screen destroyed after a newer one opened leaves the newer one working.
        TPMSMainActivity.setmScreenWake(true);
        // Both screens open the same item, index 2, so only their lifetimes differ.
        Intent item = new Intent(list, MoreTKActivity.class).putExtra(MoreTKListActivity.TKListItem, 2);
        ActivityController<MoreTKActivity> older = Robolectric.buildActivity(MoreTKActivity.class, item).setup();
        ActivityController<MoreTKActivity> newer = Robolectric.buildActivity(MoreTKActivity.class, item).setup();
        older.pause().stop().destroy();
        // Resumed again after the older screen's destroy, so the check sees the state left by that
        // destroy.
        newer.pause().resume();
        assertTrue((newer.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
