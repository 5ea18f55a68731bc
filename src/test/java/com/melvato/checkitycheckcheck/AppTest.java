/*
 * Base for the app's Robolectric tests. Before each test it clears the app's cached picture folder
 * and grants camera and storage permission. Its static helpers seed the checklists file and record
 * files, start the list screen, read its rows, and follow a started intent into the next activity.
 * Tests chain them the way a user moves through the screens: startList, then openDebriefing on a
 * row, then follow into TakePhotos.
 */
package com.melvato.checkitycheckcheck;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as its launcher does and walks its screens the way a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshDevice() throws Exception {
        // Each test has its own external storage folder; the app caches the first one it saw.
        Field pictures = CheckityCheck.class.getDeclaredField("pictureStorageDirectory");
        // The field is static, so set takes null as its target. Clearing it makes the app look up
        // the folder again for this test's storage.
        pictures.setAccessible(true);
        pictures.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File checklistsFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "checkity_checklists/checklists.txt");
    }

    static File recordsFolder(String checklistName) {
        // Spaces become underscores, so "Example 1" maps to the folder Example_1.
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/checkity_images/" + checklistName.replace(" ", "_"));
    }

    /** The checklists file as it would be after earlier runs. */
    static void writeChecklists(String... lines) throws IOException {
        checklistsFile().getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(checklistsFile())) {
            for (String line : lines) {
                writer.write(line + "\n");
            }
        }
    }

    static File record(String checklistName, String fileName, long modified) throws IOException {
        File record = new File(recordsFolder(checklistName), fileName);
        record.getParentFile().mkdirs();
        record.createNewFile();
        // Sets a modified time so tests can show that ordering comes from the file names and not
        // from the times.
        record.setLastModified(modified);
        return record;
    }

    static ActivityController<CheckityCheck> startList() {
        return Robolectric.buildActivity(CheckityCheck.class).setup();
    }

    /** The start button of each checklist row, below the New Checklist row. */
    static List<Button> rows(Activity list) {
        LinearLayout layout = list.findViewById(R.id.checkListListsLayout);
        List<Button> rows = new ArrayList<>();
        // Starts at 1 to skip the New Checklist row. Each checklist row's first child is its start
        // button.
        for (int i = 1; i < layout.getChildCount(); i++) {
            rows.add((Button) ((LinearLayout) layout.getChildAt(i)).getChildAt(0));
        }
        return rows;
    }

    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> to) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails unless the next started intent targets exactly the given class. Reading the intent
        // consumes it, so each call sees the next one.
        if (started == null || !started.getComponent().getClassName().equals(to.getName())) {
            throw new AssertionError("expected " + to.getSimpleName() + " to start, got " + started);
        }
        // Builds the target with the very intent that was started, so its extras reach onCreate.
        return Robolectric.buildActivity(to, started).setup();
    }

    static ActivityController<Debriefing> openDebriefing(Activity list, int row) {
        rows(list).get(row).performClick();
        return follow(list, Debriefing.class);
    }
}
