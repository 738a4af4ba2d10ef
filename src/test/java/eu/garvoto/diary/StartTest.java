/*
 * Checks the start screen of DiaryActivity and its link to DiaryHandler. With the sample store and
 * five dated diary folders, the list shows nine rows of counts. The four newest folders appear as
 * saved diaries, newest first, titled with the date part of the folder name. A recreated activity
 * must become the context of DiaryHandler.
 */
package eu.garvoto.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class StartTest extends AppTestBase {
    @Test
    public void showsTheStoreCountsAndTheNewestFourDiaries() throws Exception {
        fillSample();
        File root = new File(Environment.getExternalStorageDirectory(), "GarvoTo");
        for (int day = 1; day <= 5; day++) {
            File diary = new File(root, "2026-12-0" + day + "__10-00-00");
            diary.mkdirs();
            // The modification times are what make day 5 the newest and drop day 1 from the four
            // rows.
            diary.setLastModified(time(2026, 12, day, 10));
        }
        // The .nomedia file in the root is not a folder and must not take a diary row.
        new File(root, ".nomedia").createNewFile();

        DiaryActivity activity = launch();

        ListView list = activity.findViewById(R.id.listView1);
        ListAdapter adapter = list.getAdapter();
        // The messages per day are 7 over 78 days, about 0.0897, shown to two places as 0.09.
        String[] expected = { "Messages start", "Conversations: 3", "Received SMS: 4", "Sent SMS: 2",
                "Received MMS: 1", "Sent MMS: 0", "Total messages: 7", "Number of days: 78",
                "Messages per day: 0.09" };
        assertEquals(9, adapter.getCount());
        for (int i = 0; i < 9; i++) {
            View row = adapter.getView(i, null, list);
            String shown = ((TextView) row.findViewById(R.id.first_label)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.second_label)).getText();
            // "Messages start" is exactly 14 characters, so for the first row only the label is
            // checked and not its value.
            assertEquals(expected[i], i == 0 ? shown.substring(0, 14) : shown);
        }
        int[] rows = { R.id.saved_diary_0, R.id.saved_diary_1, R.id.saved_diary_2, R.id.saved_diary_3 };
        for (int i = 0; i < 4; i++) {
            TextView title = activity.findViewById(rows[i]).findViewById(R.id.saved_diary_titel);
            // The title drops the "__10-00-00" time part of the folder name.
            assertEquals("2026-12-0" + (5 - i), title.getText().toString());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.saved_diaries_no_saved_diaries).getVisibility());
    }

    @Test
    public void aRecreatedActivityBecomesTheHandlersContext() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<DiaryActivity> controller = Robolectric.buildActivity(DiaryActivity.class, launch).setup();
        controller.recreate();
        // recreate destroys the activity and builds a new one. The handler must then point at the
        // new activity, not the destroyed one.
        assertSame(controller.get(), DiaryHandler.getInstance().context);
    }
}
