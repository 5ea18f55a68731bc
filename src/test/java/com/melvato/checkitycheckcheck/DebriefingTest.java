/*
 * Tests of the debriefing screen reached from a list row. They cover its name label and its one
 * row per item, the start button opening TakePhotos on the first item, and how record files in the
 * checklist's folder are matched to items and opened in a viewer. Each row is read as button text,
 * with the item name and the record on two lines.
 */
package com.melvato.checkitycheckcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

public class DebriefingTest extends AppTest {

    /**
     * Returns the text of the item's row, with the HTML line break read back as "\n".
     */
    private static String row(Debriefing debriefing, int item) {
        LinearLayout photosList = debriefing.findViewById(R.id.photosList);
        return ((Button) photosList.getChildAt(item)).getText().toString();
    }

    @Test
    public void aListRowOpensItsChecklistWithNoRecords() {
        Debriefing debriefing = openDebriefing(startList().get(), 1).get();

        assertEquals("Example 2", ((TextView) debriefing.findViewById(R.id.checklist_name_label)).getText().toString());
        // Example 2 has seven items, so it gets one row for each.
        assertEquals(7, ((LinearLayout) debriefing.findViewById(R.id.photosList)).getChildCount());
        assertEquals("Wet Suit\nNo record", row(debriefing, 0));
        assertEquals("On/Off Torch\nNo record", row(debriefing, 6));
    }

    @Test
    public void startOpensTheCameraScreenOnTheFirstItem() {
        Debriefing debriefing = openDebriefing(startList().get(), 0).get();

        debriefing.findViewById(R.id.start_checklist_button).performClick();

        TakePhotos camera = follow(debriefing, TakePhotos.class).get();
        // Example 1's first item is a Video item, so the camera button offers START VIDEO for it.
        assertEquals("START VIDEO: \nBack Door Locked",
                ((Button) camera.findViewById(R.id.take_photo_button)).getText().toString());
    }

    @Test
    public void recordsShowInItemOrderAndOpenInTheirViewer() throws Exception {
        CheckityCheck list = startList().get();
        // Named in the order TakePhotosFragment writes them; modified times play no part here.
        record("Example 1", "checked-2026_05_01_09_00_03.jpg", 1000);
        record("Example 1", "checked-2026_05_01_09_00_00.mp4", 2000);
        Debriefing debriefing = openDebriefing(list, 0).get();
        LinearLayout photosList = debriefing.findViewById(R.id.photosList);
        ImageView photoViewer = debriefing.findViewById(R.id.photoViewer);
        View videoViewer = debriefing.findViewById(R.id.videoViewer);

        // By name, 09_00_00 sorts before 09_00_03, so the mp4 pairs with the first item even
        // though its modified time is later.
        assertEquals("Back Door Locked\nchecked-2026_05_01_09_00_00.mp4", row(debriefing, 0));
        assertEquals("Iron Off\nchecked-2026_05_01_09_00_03.jpg", row(debriefing, 1));
        assertEquals("Stove Off\nNo record", row(debriefing, 2));

        // Stove Off has no record, so its row has no listener and both viewers stay hidden.
        photosList.getChildAt(2).performClick();
        assertEquals(View.GONE, photoViewer.getVisibility());
        assertEquals(View.GONE, videoViewer.getVisibility());

        photosList.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, photoViewer.getVisibility());
        assertNotNull(photoViewer.getDrawable());
        // Tapping the viewer hides it again through the shared listener.
        photoViewer.performClick();
        assertEquals(View.GONE, photoViewer.getVisibility());

        photosList.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, videoViewer.getVisibility());
        videoViewer.performClick();
        assertEquals(View.GONE, videoViewer.getVisibility());
    }
}
