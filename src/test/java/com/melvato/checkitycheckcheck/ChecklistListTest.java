/*
 * Tests of the list screen, CheckityCheck. They cover the permission request and what each answer
 * leads to, and the two example checklists written on first start. They also cover how a row shows
 * its newest record, the new-checklist dialog with its add-item, mode-switch, save, refusal and
 * cancel paths, and deleting a checklist. Each test checks the checklists file on disk as well as
 * the screen. The EXAMPLE lines give the file format: a name, a semicolon, then comma-separated
 * item|mode pairs.
 */
package com.melvato.checkitycheckcheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ChecklistListTest extends AppTest {

    /**
     * The exact lines, in order, that a first start must write.
     */
    private static final String EXAMPLE_1 = "Example 1;Back Door Locked|Video,Iron Off|Photo,Stove Off|Photo,Power Points Off|Photo,Front Door Locked|Video";
    private static final String EXAMPLE_2 = "Example 2;Wet Suit|Video,Flippers|Photo,Snorkle & Reg|Photo,Hood & Gloves|Photo,Boots|Photo,Log Book|Photo,On/Off Torch|Video";

    /**
     * Both permissions are denied before start so the list has to ask. The assertion fixes the
     * order as camera then storage, and answer depends on that order.
     */
    private static CheckityCheck askedForPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckityCheck list = startList().get();
        PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        return list;
    }

    private static void answer(CheckityCheck list, int camera, int storage) {
        PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        // Results go in the order requested: camera first, then storage.
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {camera, storage});
    }

    @Test
    public void grantedPermissionsLeaveTheListShowing() {
        CheckityCheck list = askedForPermissions();
        answer(list, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(list.isFinishing());
        // The two rows are the two examples written on first start.
        assertEquals(2, rows(list).size());
    }

    @Test
    public void eitherDenialShowsTheMustCloseDialogWhoseOkFinishes() {
        CheckityCheck list = askedForPermissions();
        // Only storage is denied here. The second half denies only camera, so either denial alone
        // must bring up the dialog.
        answer(list, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions needed", shadowOf(dialog).getTitle().toString());
        assertFalse(list.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's click handler run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());

        CheckityCheck second = askedForPermissions();
        answer(second, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        // A new dialog must appear for the second activity, not the earlier one left over.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startedForANetworkNoChecklistIsTiedToTheListShows() {
        // Starts the list with the extra a network receiver would add. The list still shows both
        // rows and starts nothing else.
        Intent fromReceiver = new Intent(RuntimeEnvironment.getApplication(), CheckityCheck.class).putExtra("wifiName", "HomeWifi");
        CheckityCheck list = Robolectric.buildActivity(CheckityCheck.class, fromReceiver).setup().get();

        assertEquals(2, rows(list).size());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void firstStartWritesTheExamplesAndListsThemWithoutRecords() throws Exception {
        CheckityCheck list = startList().get();

        // freshDevice already granted both permissions, so none is requested.
        assertNull("granted permissions are not asked again", shadowOf(list).getLastRequestedPermission());
        assertEquals(Arrays.asList(EXAMPLE_1, EXAMPLE_2), Files.readAllLines(checklistsFile().toPath()));
        List<String> rows = Arrays.asList(rows(list).get(0).getText().toString(), rows(list).get(1).getText().toString());
        // A row's text starts with the checklist name followed by a newline.
        assertTrue(rows.get(0), rows.get(0).startsWith("Example 1\n"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Example 2\n"));
        assertTrue(rows.get(0), rows.get(0).contains("No records yet..."));
        assertTrue(rows.get(1), rows.get(1).contains("No records yet..."));
    }

    @Test
    public void aRowShowsTheNewestRecordsDateTimeAndAgo() throws Exception {
        writeChecklists(EXAMPLE_1, EXAMPLE_2);
        // Three hours back, so the row shows "(3 hours ago)". The stamp in the file name uses the
        // same yyyy_MM_dd_HH_mm_ss form the app writes.
        Date threeHoursAgo = new Date(System.currentTimeMillis() - 3 * 3600 * 1000L);
        String stamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(threeHoursAgo);
        // The 2020 stamp is older, so the row must show the date of the second file, not this one.
        record("Example 1", "checked-2020_01_01_10_00_00.jpg", 1000);
        record("Example 1", "checked-" + stamp + ".mp4", 2000);
        // A file whose name carries no stamp counts as no record.
        record("Example 2", "notes.txt", 3000);

        List<android.widget.Button> rows = rows(startList().get());

        String newest = rows.get(0).getText().toString();
        assertTrue(newest, newest.contains(new SimpleDateFormat("EEE d MMM yyyy").format(threeHoursAgo)));
        assertTrue(newest, newest.contains(new SimpleDateFormat("h:mm a").format(threeHoursAgo)));
        assertTrue(newest, newest.contains("(3 hours ago)"));
        assertTrue(rows.get(1).getText().toString().contains("No records yet..."));
    }

    private static AlertDialog openNewChecklistDialog(CheckityCheck list) {
        LinearLayout layout = list.findViewById(R.id.checkListListsLayout);
        ((LinearLayout) layout.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static LinearLayout form(AlertDialog dialog) {
        return (LinearLayout) shadowOf(dialog).getView();
    }

    private static EditText field(LinearLayout form, int row) {
        // Row 0 of the form is the title field itself. Each later row is a LinearLayout whose
        // first child is the item field and whose second child is the mode switch.
        return (EditText) (row == 0 ? form.getChildAt(0) : ((LinearLayout) form.getChildAt(row)).getChildAt(0));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the click's handlers, and any toast they show, run before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newChecklistIsSavedWithEachItemsModeAndListed() throws Exception {
        CheckityCheck list = startList().get();
        AlertDialog dialog = openNewChecklistDialog(list);
        LinearLayout form = form(dialog);
        field(form, 0).setText("Trip");
        field(form, 1).setText("Keys");

        // The neutral button adds an item row and keeps the dialog open, taking the form from
        // title plus one item to three children.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(dialog.isShowing());
        assertEquals(3, form.getChildCount());
        field(form, 2).setText("Garage");
        Switch mode = (Switch) ((LinearLayout) form.getChildAt(2)).getChildAt(1);
        // A new item starts as Photo, and one click switches it to Video.
        mode.performClick();
        assertEquals("Video", mode.getText().toString());

        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // The new checklist is appended after the examples, with Keys left as Photo and Garage
        // switched to Video.
        assertEquals(Arrays.asList(EXAMPLE_1, EXAMPLE_2, "Trip;Keys|Photo,Garage|Video"),
                Files.readAllLines(checklistsFile().toPath()));
        assertEquals("Created: Trip!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(list).size());
        assertTrue(rows(list).get(2).getText().toString().startsWith("Trip\n"));
    }

    @Test
    public void dividersTypedInATitleOrAnItemSurviveAReload() {
        AlertDialog dialog = openNewChecklistDialog(startList().get());
        // The title and item use ";", "," and "|", the same characters that divide the file
        // format. They must come back unchanged after a fresh load.
        field(form(dialog), 0).setText("Trip; day");
        field(form(dialog), 1).setText("Keys, phone | 100%");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        CheckityCheck reloaded = startList().get();
        assertTrue(rows(reloaded).get(2).getText().toString().startsWith("Trip; day\n"));
        // Row 2 is the new checklist, after the two examples.
        Intent debriefing = openDebriefing(reloaded, 2).get().getIntent();
        assertEquals(Arrays.asList("Keys, phone | 100%"), debriefing.getStringArrayListExtra("checkListItems"));
        assertArrayEquals(new String[] {"Photo"}, debriefing.getStringArrayExtra("checkListItemsIsVideos"));
    }

    @Test
    public void refusedChecklistsAreNotWrittenAndCancelEmptiesTheForm() throws Exception {
        CheckityCheck list = startList().get();
        AlertDialog dialog = openNewChecklistDialog(list);
        // Has an item but no title, so it is refused.
        field(form(dialog), 1).setText("Keys");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Checklist must have at least \na name and one item...", ShadowToast.getTextOfLatestToast());

        // Reopening before any cancel reuses the same dialog, so the earlier reference still
        // reaches its form. The name typed here duplicates an existing checklist.
        openNewChecklistDialog(list);
        field(form(dialog), 0).setText("Example 1");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Checklist 'Example 1' already exists!", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt changed the file.
        assertEquals(Arrays.asList(EXAMPLE_1, EXAMPLE_2), Files.readAllLines(checklistsFile().toPath()));

        click(openNewChecklistDialog(list), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog next = openNewChecklistDialog(list);
        // Cancel discards the dialog, so reopening gives a new one with empty fields.
        assertNotSame(dialog, next);
        assertEquals("", field(form(next), 0).getText().toString());
        assertEquals("", field(form(next), 1).getText().toString());
    }

    @Test
    public void deleteAsksThenRemovesTheLineTheRecordsAndTheRow() throws Exception {
        CheckityCheck list = startList().get();
        record("Example 1", "checked-2020_01_01_10_00_00.jpg", 1000);
        LinearLayout layout = list.findViewById(R.id.checkListListsLayout);

        ((LinearLayout) layout.getChildAt(1)).getChildAt(1).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Example 1?", shadowOf(ask).getMessage().toString());
        // Answering no keeps both lines.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, Files.readAllLines(checklistsFile().toPath()).size());

        ((LinearLayout) layout.getChildAt(1)).getChildAt(1).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList(EXAMPLE_2), Files.readAllLines(checklistsFile().toPath()));
        // Deleting also removes the checklist's records folder.
        assertFalse(recordsFolder("Example 1").exists());
        assertEquals(1, rows(list).size());
        // The row left in first place opens its own checklist.
        Debriefing debriefing = openDebriefing(list, 0).get();
        assertEquals("Example 2", debriefing.getIntent().getStringExtra("currentCheckListName"));
        assertEquals("Wet Suit", debriefing.getIntent().getStringArrayListExtra("checkListItems").get(0));
    }

    @Test
    public void theOptionsMenuIsInflated() {
        CheckityCheck list = startList().get();
        // RoboMenu gives the activity a real menu to inflate into.
        assertTrue(list.onCreateOptionsMenu(new org.robolectric.fakes.RoboMenu(list)));
    }
}
