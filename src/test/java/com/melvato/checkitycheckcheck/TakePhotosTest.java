/*
 * Tests of the camera screen, TakePhotos, reached from a list row through the debriefing screen.
 * Two shadows replace Robolectric's camera and recorder. They let tests reach the camera that last
 * focused and the recorder that last started, make the camera seem held by another app, or make
 * the recorder fail to start. Before each test the shadows are reset, a QUALITY_HIGH profile is
 * registered for camera 0, and two checklists are written: Home (Keys photo, Stove video) and Dive
 * (Fins video, Mask photo). A photo item is finished by firing the focus callback, and a video
 * item by firing the recorder's max-duration event.
 */
package com.melvato.checkitycheckcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@Config(shadows = {TakePhotosTest.FocusingCamera.class, TakePhotosTest.StartedRecorder.class})
public class TakePhotosTest extends AppTest {

    /** Robolectric's camera, remembering the last one opened and asked to focus; another app may hold it. */
    @Implements(Camera.class)
    public static class FocusingCamera extends ShadowCamera {
        /**
         * These statics outlive a test, so device() resets them before each one.
         */
        static FocusingCamera last;
        static Camera opened;
        static boolean inUse;

        @Implementation
        protected static Camera open(int cameraId) {
            // Makes open throw, standing for a camera that another app is holding.
            if (inUse) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            opened = ShadowCamera.open(cameraId);
            return opened;
        }

        @Implementation
        @Override
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            super.autoFocus(callback);
            // Set after super so that last is the camera whose focus callback the test fires.
            last = this;
        }
    }

    /** Robolectric's recorder, remembering which one was last started; it may fail to start. */
    @Implements(MediaRecorder.class)
    public static class StartedRecorder extends ShadowMediaRecorder {
        static StartedRecorder last;
        static boolean refuses;
        /**
         * The real recorder, passed as the source when the test calls the app's info listener.
         */
        @RealObject MediaRecorder recorder;

        @Implementation
        @Override
        protected void start() {
            // Set before the refusal, so a recorder that failed to start can still be inspected.
            last = this;
            if (refuses) {
                throw new RuntimeException("start failed.");
            }
            super.start();
        }
    }

    @Before
    public void device() throws Exception {
        FocusingCamera.last = null;
        FocusingCamera.inUse = false;
        StartedRecorder.last = null;
        StartedRecorder.refuses = false;
        // Registers a high-quality profile for camera 0 so that the app's lookup for a video
        // profile finds one.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                3000, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        // One checklist starts on a photo item and the other on a video item, so both modes can
        // run from the first item.
        writeChecklists("Home;Keys|Photo,Stove|Video", "Dive;Fins|Video,Mask|Photo");
    }

    private static ActivityController<TakePhotos> startRun(CheckityCheck list, int row) {
        Debriefing debriefing = openDebriefing(list, row).get();
        debriefing.findViewById(R.id.start_checklist_button).performClick();
        return follow(debriefing, TakePhotos.class);
    }

    private static Button button(TakePhotos camera) {
        return camera.findViewById(R.id.take_photo_button);
    }

    private static ShadowSurfaceView.FakeSurfaceHolder surface(TakePhotos camera) {
        // The fake holder lets tests fire surface callbacks directly.
        return (ShadowSurfaceView.FakeSurfaceHolder) ((SurfaceView) camera.findViewById(R.id.photo_preview_surface)).getHolder();
    }

    private static void focusAndShoot() {
        // Reports a successful focus to the callback the app passed. In these tests that leads the
        // app to save the photo and move on.
        FocusingCamera.last.invokeAutoFocusCallback(true, null);
    }

    /** The device's recorder reaches its limit, having written the clip. */
    private static void recorderReachesLimit() throws Exception {
        // Creates the clip file the recorder would have written, then sends MAX_DURATION_REACHED
        // to the app's info listener with the real recorder as source.
        new File(StartedRecorder.last.getOutputPath()).createNewFile();
        StartedRecorder.last.getInfoListener().onInfo(StartedRecorder.last.recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
    }

    @Test
    public void aPhotoItemIsSavedAndTheButtonMovesOn() {
        TakePhotos camera = startRun(startList().get(), 0).get();
        assertEquals("TAKE PHOTO: \nKeys", button(camera).getText().toString());

        button(camera).performClick();
        focusAndShoot();

        File[] records = recordsFolder("Home").listFiles();
        assertEquals(1, records.length);
        // The name is checked- followed by a yyyy_MM_dd_HH_mm_ss stamp and .jpg, and the file must
        // not be empty.
        assertTrue(records[0].getName(), records[0].getName().matches("checked-\\d{4}(_\\d\\d){5}\\.jpg"));
        assertTrue(records[0].length() > 0);
        // The button now offers the next item, a video.
        assertEquals("START VIDEO: \nStove", button(camera).getText().toString());
        assertEquals(View.VISIBLE, button(camera).getVisibility());
    }

    @Test
    public void aVideoItemRecordsUpToItsLimitAndTheButtonMovesOn() throws Exception {
        TakePhotos camera = startRun(startList().get(), 1).get();
        assertEquals("START VIDEO: \nFins", button(camera).getText().toString());

        button(camera).performClick();

        File clip = new File(StartedRecorder.last.getOutputPath());
        // The clip goes into the checklist's own records folder.
        assertEquals(recordsFolder("Dive"), clip.getParentFile());
        assertTrue(clip.getName(), clip.getName().matches("checked-\\d{4}(_\\d\\d){5}\\.mp4"));
        // Each clip is limited to 2500 ms.
        assertEquals(2500, StartedRecorder.last.getMaxDuration());
        // The camera is unlocked so the recorder can use it.
        assertFalse(((ShadowCamera) Shadow.extract(StartedRecorder.last.getCamera())).isLocked());
        // The button is hidden while recording, so it cannot be tapped again mid-clip.
        assertEquals(View.INVISIBLE, button(camera).getVisibility());

        // Info codes other than the limit leave the recording running and the button hidden.
        StartedRecorder.last.getInfoListener().onInfo(StartedRecorder.last.recorder, MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN, 0);
        assertEquals(View.INVISIBLE, button(camera).getVisibility());

        recorderReachesLimit();
        assertEquals("TAKE PHOTO: \nMask", button(camera).getText().toString());
        assertEquals(View.VISIBLE, button(camera).getVisibility());
        // Once the limit is reached, the recorder has been released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, StartedRecorder.last.getState());
    }

    @Test
    public void aVideoThatFailsToStartCanBeTriedAgain() {
        TakePhotos camera = startRun(startList().get(), 1).get();
        // With refuses set, start throws on this tap.
        StartedRecorder.refuses = true;
        button(camera).performClick();

        // The failed recorder is released and the button is back on the same item, so the same tap
        // can be tried again.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, StartedRecorder.last.getState());
        assertEquals("START VIDEO: \nFins", button(camera).getText().toString());
        assertEquals(View.VISIBLE, button(camera).getVisibility());

        StartedRecorder.refuses = false;
        button(camera).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, StartedRecorder.last.getState());
        assertEquals(View.INVISIBLE, button(camera).getVisibility());
    }

    @Test
    public void theLastRecordEndsTheRunAndItsRecordsShow() throws Exception {
        ActivityController<CheckityCheck> list = startList();
        ActivityController<Debriefing> debriefing = openDebriefing(list.get(), 0);
        debriefing.get().findViewById(R.id.start_checklist_button).performClick();
        // Stops the list and the debriefing as a user leaving them would, so that resuming them
        // later rebuilds their rows.
        list.pause().stop();
        debriefing.pause().stop();
        TakePhotos camera = follow(debriefing.get(), TakePhotos.class).get();

        button(camera).performClick();
        focusAndShoot();
        button(camera).performClick();
        recorderReachesLimit();

        assertTrue(camera.isFinishing());
        String[] records = recordsFolder("Home").list();
        // Name order is shot order here: the photo was taken before the clip, so its stamp sorts
        // first.
        Arrays.sort(records);
        assertTrue(records[0].endsWith(".jpg") && records[1].endsWith(".mp4"));

        // Resuming rebuilds the rows from the folder, now with one record per item.
        debriefing.restart().start().resume();
        LinearLayout photosList = debriefing.get().findViewById(R.id.photosList);
        assertEquals("Keys\n" + records[0], ((Button) photosList.getChildAt(0)).getText().toString());
        assertEquals("Stove\n" + records[1], ((Button) photosList.getChildAt(1)).getText().toString());

        debriefing.pause().stop().destroy();
        list.restart().start().resume();
        String row = rows(list.get()).get(0).getText().toString();
        // "checked-" is 8 characters, so the 19-character stamp runs from index 8 to 27.
        Date taken = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").parse(records[1].substring(8, 27));
        // The list row shows the date of the newest record, the clip.
        assertTrue(row, row.startsWith("Home\n" + new SimpleDateFormat("EEE d MMM yyyy").format(taken)));
        assertTrue(row, row.contains(new SimpleDateFormat("h:mm a").format(taken)));
        assertTrue(row, row.contains(" ago)"));
    }

    @Test
    public void aRunWhoseRecordsAreAllThereEndsWhenItResumes() throws Exception {
        ActivityController<TakePhotos> camera = startRun(startList().get(), 0);
        button(camera.get()).performClick();
        focusAndShoot();
        button(camera.get()).performClick();
        // The recorder has begun writing the last item's clip when the user leaves and comes back.
        new File(StartedRecorder.last.getOutputPath()).createNewFile();

        // On resume the app finds a file for every item and finishes the run.
        camera.pause().resume();
        assertTrue(camera.get().isFinishing());
    }

    @Test
    public void aCameraInUseShowsAToastWithoutFreezingAndTapsDoNothing() {
        FocusingCamera.inUse = true;
        long started = System.nanoTime();
        TakePhotos camera = startRun(startList().get(), 0).get();
        // A camera that fails to open must not hold up startup; the start has to finish within 5
        // seconds.
        assertTrue(System.nanoTime() - started < 5_000_000_000L);
        assertEquals("Camera is in use by another App :(", ShadowToast.getTextOfLatestToast());

        ShadowSurfaceView.FakeSurfaceHolder holder = surface(camera);
        // Fires surfaceCreated by hand with no camera open, and this must not throw.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The tap does nothing: the button stays visible and no recording starts.
        button(camera).performClick();
        assertEquals(View.VISIBLE, button(camera).getVisibility());
    }

    @Test
    public void thePreviewTakesTheThirdLastVideoSizeOnlyWhenItIsAPreviewSize() {
        TakePhotos camera = startRun(startList().get(), 0).get();
        ShadowSurfaceView.FakeSurfaceHolder holder = surface(camera);
        Camera.Parameters parameters = FocusingCamera.opened.getParameters();

        // With one video size there is no third-last entry, so preview-size stays 640x480.
        parameters.set("video-size-values", "640x480");
        holder.emitSurfaceChanged(0, 480, 640);
        assertEquals("640x480", parameters.get("preview-size"));

        // The third last entry here is 1920x1080. It is not taken, so preview-size stays 640x480.
        parameters.set("video-size-values", "1920x1080,1280x720,800x600");
        holder.emitSurfaceChanged(0, 480, 640);
        assertEquals("640x480", parameters.get("preview-size"));

        // The third last of these four is 320x240, and it becomes the preview size.
        parameters.set("video-size-values", "800x600,320x240,176x144,160x120");
        holder.emitSurfaceChanged(0, 480, 640);
        assertEquals("320x240", parameters.get("preview-size"));
        assertTrue(((ShadowCamera) Shadow.extract(FocusingCamera.opened)).isPreviewing());
    }

    @Test
    public void aRecreatedCameraScreenHoldsOneFragment() {
        ActivityController<TakePhotos> camera = startRun(startList().get(), 0);
        // Recreating the activity must not add a second fragment alongside the restored one.
        camera.recreate();

        assertEquals(1, camera.get().getFragmentManager().getFragments().size());
        assertEquals(1, ((ViewGroup) camera.get().findViewById(R.id.container)).getChildCount());
        assertEquals("TAKE PHOTO: \nKeys", button(camera.get()).getText().toString());
    }

    @Test
    public void withoutAChecklistOnlyAToastShows() {
        // No intent extras, so there is no checklist.
        TakePhotos camera = Robolectric.buildActivity(TakePhotos.class).setup().get();

        assertEquals("No Checklist Found", ShadowToast.getTextOfLatestToast());
        // Only the toast shows, and no container is inflated.
        assertNull(camera.findViewById(R.id.container));
    }

    @Test
    public void theOptionsMenuHasSettings() {
        TakePhotos camera = startRun(startList().get(), 0).get();
        Menu menu = new RoboMenu(camera);

        assertTrue(camera.onCreateOptionsMenu(menu));
        // The settings item is handled and returns true.
        assertTrue(camera.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
