/*
 * Runs the main checklist screen. onCreate reads a text file of checklists from internal storage,
 * with one line per checklist, into static lists that share one index per checklist. It then shows
 * DummySectionFragment, which re-reads the same file and draws one row per checklist. Creating or
 * deleting a checklist in the fragment changes both the file and the static lists. Choosing a
 * checklist goes through setChecklistByIndex to the TakePhotos and Debriefing fragments, and then
 * the Debriefing activity starts with that checklist's items and modes. Each checklist has a
 * picture folder under external DCIM storage, and the name of its newest file gives the time shown
 * on the checklist's row.
 */
package com.melvato.checkitycheckcheck;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps checklist data in static lists indexed by checklist position. onCreate builds
 * checklistTitles, checkListItems, checkListItemIsVideos and checkListItemIsVideosAsStringArrays
 * together from the file. Creating a checklist appends to all four, and removing one removes the
 * same index from all four. Implementing OnChecklistUpdatedListener lets the fragment select a
 * checklist through setChecklistByIndex.
 */
public class CheckityCheck extends Activity implements OnChecklistUpdatedListener {

    /**
     * Id of the notification that onCreate cancels when it opens a checklist straight from a wifi
     * name.
     */
    public static final int CHECKITY_CHECK_NOTIFICATION_ID = 4000;
    public static final String EMPTY_STRING = "";
    public static final String JPEG_FILE_PREFIX = "checked";
    public static final String JPEG_FILE_SUFFIX = ".jpg";
    public static final String VIDEO_FILE_SUFFIX = ".mp4";

    public static final String CHECKLIST_IMAGES_DIR = "/checkity_images";
    public static final String CHECKLISTS_DIR = "/checkity_checklists";
    public static final String CHECKLISTS_FILE_NAME = "checklists.txt";

    /**
     * Relative to the external storage root: DCIM, then Camera, then the images folder. Each
     * checklist gets its own subfolder, named by directorySafePath.
     */
    public static final String CHECKLIST_IMAGES_PATH =
        "DCIM" + File.separator + "Camera" + File.separator +
        CHECKLIST_IMAGES_DIR;

    /**
     * Position of the timestamp in a photo file name once the extension is removed and the name is
     * split on "-"; see getLastPhotoTimeForChecklist.
     */
    public static final int TIMESTAMP_INDEX = 1;
    /**
     * Positions in a file line split on TITLE_LIST_DIVIDER: the title comes first and the
     * comma-joined items second.
     */
    public static final int CHECKLIST_TITLE_INDEX = 0;
    public static final int CHECKLIST_ITEMS_INDEX = 1;
    public static final String ITEM_DIVIDER = ",";
    /**
     * Regex form of "|". String.split takes a pattern, and a bare "|" is an empty alternation that
     * would split between every character.
     */
    private static final String ITEM_MODE_DIVIDER = "\\|";
    public static final String TITLE_LIST_DIVIDER = ";";

    /**
     * Parallel lists indexed by checklist position: item names, their video flags, and the same
     * flags as "Video"/"Photo" strings.
     */
    private  static List<String[]> checkListItems;
    private  static List<Boolean[]> checkListItemIsVideos;
    private static List<String[]> checkListItemIsVideosAsStringArrays;

    /**
     * Video flags and mode strings of the checklist chosen by setChecklistByIndex. The start
     * button sends the mode strings to Debriefing.
     */
    private static Boolean[] checklistItemIsVideo;
    private static String[] currentCheckListItemIsVideosAsStrings;

    /**
     * Checklist titles in file order. Their positions match the index each start and delete button
     * gets in setupChecklistView.
     */
    private static ArrayList<String> checklistTitles = new ArrayList<String>();
    /**
     * Wifi names that onCreate matches against the wifiName extra. onCreate clears this list
     * before reading the file.
     */
    private static ArrayList<String> checklistWifiNames = new ArrayList<String>();
    /**
     * One entry per item as read in onCreate. It holds the raw mode text after "|", or Photo when
     * none is given. For example, "Boots|video" adds "video" here, while that item's flag is
     * false.
     */
    private static ArrayList<String> checkListItemIsVideosAsStrings = new ArrayList<String>();

    /**
     * Items of the checklist last chosen by setChecklistByIndex; callers get a clone of this
     * array.
     */
    private String[] theChecklistItems;

    /**
     * Shared picture root, set once by createOrGetPicturesDirectory. makeChecklistDirectory,
     * clearOldChecklistImages and deleteChecklistImageFilesByName build paths on it, so it must be
     * set before they run, as onCreate does before writing the example file.
     */
    private static File pictureStorageDirectory;
    /**
     * Root of the fragment view, set in onCreateView. setupChecklistView finds the list layout
     * inside it, so it must be set before that method runs.
     */
    private static View rootView;
    /**
     * Fragment instances shared by the whole class. Checklist changes reach TakePhotosFragment and
     * DebriefingFragment through their onChecklistUpdated. dummySectionFragment is replaced with a
     * new instance each time the list is refreshed.
     */
    private static TakePhotosFragment takePhotosFragment = new TakePhotosFragment();
    private static DebriefingFragment debriefingFragment = new DebriefingFragment();
    private static DummySectionFragment dummySectionFragment = new DummySectionFragment();

    /**
     * LinkedHashMaps keep insertion order, so the examples are written Example 1 then Example 2,
     * with one flag per item at the same position.
     */
    private static HashMap<String, List<String>> demoCheckList = new LinkedHashMap<String, List<String>>();
    private static HashMap<String, List<Boolean>> demoCheckListIsVideo = new LinkedHashMap<String, List<Boolean>>();

    /**
     * Mode words stored after "|" in the file and shown on the photo/video switch. Any mode other
     * than exactly "Video" counts as a photo.
     */
    private static String VIDEO = "Video";
    private static String PHOTO = "Photo";
    /**
     * Request code that ties the permission request in onCreate to onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;
    /**
     * Title of the chosen checklist, set by setChecklistByIndex or by the wifi path in onCreate.
     * It also names the checklist's picture folder.
     */
    private static String currentChecklistName = EMPTY_STRING;

    /**
     * Returns true unless some listed permission is not granted. Below Android M, where runtime
     * permissions do not exist, or with a null context or permission array, nothing is checked and
     * the result is true. Example: CAMERA granted and WRITE_EXTERNAL_STORAGE denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {

        boolean allowed = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Once any permission fails, allowed stays false; the loop keeps checking the
                    // rest but cannot turn it back to true.
                    allowed = false;
                }
            }
        }

        return allowed;
    }


    /**
     * Tells the user the app cannot run without its permissions. OK sets RESULT_OK and ends the
     * activity: on Lollipop and later finishAndRemoveTask also drops it from the recents list, and
     * older versions use plain finish.
     */
    private void showCheckityCheckCheckMustCloseDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(R.string.permission_denied_dialog_title);
        // The explanation string is parsed as HTML, so any markup in it shows as formatting.
        alertBuilder.setMessage(Html.fromHtml(getResources().getString(R.string.permission_denied_dialog_explanation)));
        alertBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        }
                        else {
                            finish();
                        }
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Handles the answer to the request made in onCreate. Both permissions must be granted, read
     * at positions 0 and 1 in the order they were requested. Any other result shows the must-close
     * dialog. Other request codes fall through the switch and are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (Manifest.permission.CAMERA.equals(permissions[0])
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[1])
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                } else {
                    // permission denied
                    showCheckityCheckCheckMustCloseDialog();
                }
            }
        }
    }

    /**
     * Sets up the screen in order. It asks for permissions without waiting for the answer, makes
     * the picture and checklist folders, and writes the example file on first run. It then reads
     * every line of the file into the static lists. Finally it either opens Debriefing for a
     * checklist tied to the wifiName extra or just shows the list fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkity_check);

        if (!hasPermissions(getApplicationContext(), Manifest.permission.CAMERA) || !hasPermissions(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // requestPermissions returns at once and the answer arrives later in
            // onRequestPermissionsResult, so the rest of onCreate runs before the user has
            // replied.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);
        }

        // Extras set by whatever started this activity; both are null when it is opened normally.
        String startedFromDisconnectReceiver = getIntent().getStringExtra("StartedFromDisconnectReceiver");

        System.out.println("did we start from the Receiver? " + startedFromDisconnectReceiver);

        String wifiName = getIntent().getStringExtra("wifiName");

        System.out.println("Wifi Name from the Receiver? " + wifiName);

        // Must run before createExampleChecklistsFile, whose makeChecklistDirectory calls build on
        // pictureStorageDirectory.
        pictureStorageDirectory = createOrGetPicturesDirectory();

        // The checklists folder and file live under the app's internal files directory, so reading
        // and writing them needs no storage permission, unlike the pictures.
        File externalFilesCheckitiDir = new File(getFilesDir(), CHECKLISTS_DIR);
        externalFilesCheckitiDir.mkdirs();

        File checklists = new File(getFilesDir(), CHECKLISTS_DIR + File.separator + CHECKLISTS_FILE_NAME);

        // Only a missing file gets the examples; an existing but empty file stays empty.
        if(!checklists.exists()) {
            createExampleChecklistsFile(checklists);
        }

        // The fields are static, so resetting them makes each onCreate rebuild the lists from the
        // file instead of keeping data from an earlier instance.
        checkListItems = null;
        checkListItemIsVideos = null;

        if(checkListItems == null) {
            checkListItems = new ArrayList<String[]>();
            checkListItemIsVideos = new ArrayList<Boolean[]>();
            checkListItemIsVideosAsStringArrays = new ArrayList<>();

            // If the file still does not exist, for example because creating it failed, the lists
            // stay empty.
            if(checklists.exists()) {

                try {
                    FileReader fr =
                            new FileReader(checklists);

                    BufferedReader br =
                            new BufferedReader(fr);

                    checklistWifiNames.clear();
                    checklistTitles.clear();

                    for(String line; (line = br.readLine()) != null;) {
                        if(line.trim().length() > 0) {
                            // Each line is "title;item|Mode,item|Mode". The dividers inside a title
                            // or an item were escaped when written, so they split nothing here.
                            String[] titleListSplit = line.split(TITLE_LIST_DIVIDER);

                            // A line with no ";" or nothing after it splits into one part and is
                            // skipped, so every stored checklist has at least one item slot.
                            if(titleListSplit.length > 1) {
                                // Example: "Example 1;Back Door Locked|Video,Iron Off|Photo" gives
                                // the title "Example 1" and the parts "Back Door Locked|Video" and
                                // "Iron Off|Photo".
                                String[] checklistItemsSplit = titleListSplit[CHECKLIST_ITEMS_INDEX].split(ITEM_DIVIDER);
                                checklistTitles.add(unescapeDividers(titleListSplit[CHECKLIST_TITLE_INDEX]));
                                ArrayList<String> itemsList = new ArrayList<>();
                                ArrayList<Boolean> isVideoList = new ArrayList<>();

                                for (String s : checklistItemsSplit) {
                                    // Each part is "name|Mode". A part without "|" yields only the
                                    // name and counts as a photo item.
                                    String[] itemAndIsVideoSplit = s.split(ITEM_MODE_DIVIDER);
                                    itemsList.add(unescapeDividers(itemAndIsVideoSplit[0]));

                                    if(itemAndIsVideoSplit.length == 1){
                                        checkListItemIsVideosAsStrings.add(PHOTO);
                                    }
                                    else {
                                        checkListItemIsVideosAsStrings.add(itemAndIsVideoSplit[1]);
                                    }

                                    // Only the exact word "Video" makes a video item; "video" or
                                    // any other word gives false.
                                    if(itemAndIsVideoSplit.length > 1 && itemAndIsVideoSplit[1].equals(VIDEO)) {
                                        isVideoList.add(true);
                                    } else {
                                        isVideoList.add(false);
                                    }
                                }

                                // The flags become arrays. res keeps the Booleans and stringRes
                                // rewrites them as Video or Photo, so a raw mode such as "Clip" is
                                // stored here as Photo.
                                Boolean[] res = new Boolean[isVideoList.size()];
                                String[] stringRes = new String[isVideoList.size()];

                                int i = 0;
                                for (Boolean b : isVideoList) {
                                    res[i] = b;
                                    if(b) {
                                        stringRes[i] = CheckityCheck.VIDEO;
                                    } else {
                                        stringRes[i] = CheckityCheck.PHOTO;
                                    }
                                    i++;
                                }

                                int j = 0;
                                // Sized by isVideoList, which has exactly one entry per name in
                                // itemsList, so both arrays have the same length.
                                String[] result = new String[isVideoList.size()];
                                for (String s : itemsList) {
                                    result[j] = s;
                                    j++;
                                }

                                // All three adds happen together, so the new checklist gets the
                                // same index in every list as its title in checklistTitles.
                                checkListItems.add(result);
                                checkListItemIsVideos.add(res);
                                checkListItemIsVideosAsStringArrays.add(stringRes);
                            }

                        }
                    }
                    br.close();
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        System.out.println("checklistWifiNames: " + checklistWifiNames);
        System.out.println("wifiName: " + wifiName);

        // A non-empty wifiName that a checklist is tied to skips the list screen and opens
        // Debriefing directly for that checklist. Any other name shows the list.
        if(wifiName != null && !"".equals(wifiName) && checklistWifiNames.contains(wifiName)) {
            // Cancels any shown notification with CHECKITY_CHECK_NOTIFICATION_ID before opening
            // the checklist.
            NotificationManager mNotificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(CheckityCheck.CHECKITY_CHECK_NOTIFICATION_ID);
            // checklistWifiNames is cleared above and never filled in this class, so no name
            // reaches this branch yet; the check above keeps indexOf from giving -1.
            int checklistIndex = checklistWifiNames.indexOf(wifiName);

            ArrayList<String> checklistItems = new ArrayList<>(Arrays.asList(checkListItems.get(checklistIndex)));
            ArrayList<String> checklistItemsIsVideo = new ArrayList<>(Arrays.asList(new String[] {checkListItemIsVideosAsStrings.get(checklistIndex)}));
            String checklistName = checklistTitles.get(checklistIndex);

            // The four extras use the same names as the start button in setupChecklistView.
            Intent debriefingActivity = new Intent(getApplicationContext(), Debriefing.class);
            debriefingActivity.putExtra("listOfCheckLists", new ArrayList<String>(checklistTitles));
            debriefingActivity.putExtra("checkListItems", new ArrayList<String>(checklistItems));
            debriefingActivity.putExtra("checkListItemsIsVideos", checklistItemsIsVideo);
            debriefingActivity.putExtra("currentCheckListName", checklistName);

            // Recorded as current, so picture paths built from getCurrentCheckListNameAsFilename
            // point at this checklist.
            currentChecklistName = checklistName;
            // The list fragment is added in both branches, so the list is already in place under
            // Debriefing.
            dummySectionFragment = new DummySectionFragment();
            getFragmentManager().beginTransaction().add(R.id.container, dummySectionFragment).commit();
            startActivity(debriefingActivity);

        } else {
            dummySectionFragment = new DummySectionFragment();
            getFragmentManager().beginTransaction().add(R.id.container, dummySectionFragment).commit();
        }
    }

    /**
     * Creates the checklists file holding two example checklists, plus a picture folder for each.
     * An IOException is only printed, which leaves the file empty or missing.
     */
    private void createExampleChecklistsFile(File checklists) {
        try {
            checklists.createNewFile();

            demoCheckList.put("Example 1", Arrays.asList("Back Door Locked", "Iron Off", "Stove Off", "Power Points Off", "Front Door Locked"));
            demoCheckListIsVideo.put("Example 1", Arrays.asList(true, false, false, false, true));
            makeChecklistDirectory("Example 1");

            demoCheckList.put("Example 2", Arrays.asList("Wet Suit", "Flippers", "Snorkle & Reg", "Hood & Gloves", "Boots", "Log Book", "On/Off Torch"));
            demoCheckListIsVideo.put("Example 2", Arrays.asList(true, false, false, false, false, false, true));
            makeChecklistDirectory("Example 2");

            // appendChecklistToFile finds the file already present and opens it in append mode.
            // The file is empty at this point, so the two examples become its first lines.
            appendChecklistToFile(CheckityCheck.demoCheckList, CheckityCheck.demoCheckListIsVideo, getApplicationContext());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the time of the newest file in the checklist's picture folder by parsing the timestamp
     * in its name with timeStampFormat. It returns 0 when the name is empty, the folder is missing
     * or empty, or the name does not parse; the list screen shows 0 as no records.
     */
    public static long getLastPhotoTimeForChecklist(String checkListName, SimpleDateFormat timeStampFormat) {
        long millis = 0;

        if (!"".equals(checkListName)) {
            // Built from the external storage root and CHECKLIST_IMAGES_PATH, the same base as
            // pictureStorageDirectory, so it reaches the folders made by makeChecklistDirectory.
            File checklistImagesDirectory = new File(Environment.getExternalStorageDirectory(), CHECKLIST_IMAGES_PATH + File.separator + directorySafePath(checkListName));

            if(checklistImagesDirectory.isDirectory()) {
                File[] photoFiles = checklistImagesDirectory.listFiles();

                if(photoFiles != null) {
                    // Newest file first
                    Arrays.sort( photoFiles, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            // Comparing f2 to f1 reverses the natural order, so larger
                            // lastModified values come first.
                            return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                        }
                    });

                    if(photoFiles.length > 0) {
                        File latestPhoto = photoFiles[0];
                        try {

                            // Removes the last extension, then takes the second "-" part. Example:
                            // "checked-abc-1.jpg" becomes "checked-abc-1" and then "abc". A name
                            // with no "-" throws an index error, which is caught below.
                            String timeStampOfLastPhoto = latestPhoto.getName().replaceFirst("[.][^.]+$", "").split("-")[TIMESTAMP_INDEX];
                            Date timeStampDate = timeStampFormat.parse(timeStampOfLastPhoto);
                            millis = timeStampDate.getTime();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // This will lead to the default 'No records message'
                        }
                    }
                }
            }
        }

        return millis;
    }

    /**
     * Deletes the files in the current checklist's picture folder but leaves the folder itself.
     * Delete results are not checked, so a file that cannot be removed stays without notice.
     */
    public static void clearOldChecklistImages() {
        File checklistImagesDirectory = new File(pictureStorageDirectory, getCurrentCheckListNameAsFilename());
        String[] myFiles;

        myFiles = checklistImagesDirectory.list();

        if(myFiles != null) {
            for(int i = 0; i < myFiles.length; i++) {
                File myFile = new File(checklistImagesDirectory, myFiles[i]);
                myFile.delete();
            }
        }
    }

    /**
     * Removes the checklist at index from the four parallel lists, then rewrites the whole file
     * from what remains. The maps are rebuilt in list order keyed by title, which relies on titles
     * being unique, as handleCreateChecklist requires. Example: removing index 0 from Example 1
     * and Example 2 leaves a file holding only the Example 2 line. A write error is only printed.
     */
    private static void removeFromChecklist(int index, Context applicationContext){
        HashMap<String, List<String>> updatedChecklist = new LinkedHashMap<String, List<String>>();
        HashMap<String, List<Boolean>> updatedChecklistIsVideos = new LinkedHashMap<String, List<Boolean>>();

        checkListItems.remove(index);
        checklistTitles.remove(index);
        checkListItemIsVideosAsStringArrays.remove(index);
        checkListItemIsVideos.remove(index);

        for(int i = 0; i < checklistTitles.size(); i++) {
            updatedChecklist.put(checklistTitles.get(i), Arrays.asList(checkListItems.get(i)));
        }

        for(int i = 0; i < checklistTitles.size(); i++) {
            updatedChecklistIsVideos.put(checklistTitles.get(i), Arrays.asList(checkListItemIsVideos.get(i)));
        }

        try {
            writeChecklistToFile(updatedChecklist, updatedChecklistIsVideos, applicationContext);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each file in the named checklist's folder, then the folder. Files are listed one
     * level deep only, and File.delete does not remove a folder that still has content, so a
     * nested folder keeps its parent in place.
     */
    private static void deleteChecklistImageFilesByName(String checklistToDelete) {
        File checklistsDirectory = new File(pictureStorageDirectory, directorySafePath(checklistToDelete));

        if(checklistsDirectory != null && checklistsDirectory.isDirectory()) {
            File[] files = checklistsDirectory.listFiles();

            if(files != null) {
                for (File file : files) {
                    file.delete();
                }
            }

            checklistsDirectory.delete();
        }
    }

    /**
     * Replaces the file contents with one line per checklist in map order, in the same format that
     * appendChecklistToFile writes.
     */
    private static void writeChecklistToFile(HashMap<String, List<String>> checklist, HashMap<String, List<Boolean>> checklistIsVideos, Context applicationContext) throws IOException {
        File checklistsFile = new File(applicationContext.getFilesDir(), CHECKLISTS_DIR + File.separator + CHECKLISTS_FILE_NAME);
        // false means overwrite: everything already in the file is dropped.
        FileWriter fw = new FileWriter(checklistsFile.getAbsoluteFile(), false);
        BufferedWriter bw = new BufferedWriter(fw);

        for (String key : checklist.keySet()) {
            List<String> list = checklist.get(key);
            List<Boolean> isVideosList = checklistIsVideos.get(key);
            String keyPlusColon = escapeDividers(key) + TITLE_LIST_DIVIDER;
            bw.write(keyPlusColon, 0, keyPlusColon.length());

            ArrayList<String> stringifiedChecklistItems = stringifyChecklist(list, isVideosList);

            // Items are joined with commas. The added newline is trimmed away straight after, and
            // newLine writes the line end. Example: Iron Off as a photo and Stove Off as a video
            // give "Iron Off|Photo,Stove Off|Video".
            String checklistItems = TextUtils.join(ITEM_DIVIDER, stringifiedChecklistItems.toArray()) + "\n";
            bw.write(checklistItems.trim(), 0, checklistItems.trim().length());
            bw.newLine();
        }

        // Closing the buffered writer flushes it; without this the last lines may never reach the
        // file.
        bw.close();
        fw.close();
    }

    /**
     * Adds one line per checklist, in map order, at the end of the file. Errors are thrown to the
     * caller, which decides whether the checklist counts as saved.
     */
    private static void appendChecklistToFile(HashMap<String, List<String>> checklist, HashMap<String, List<Boolean>> checklistIsVideos, Context applicationContext) throws IOException {
        File checklistsFile = new File(applicationContext.getFilesDir(), CHECKLISTS_DIR + File.separator + CHECKLISTS_FILE_NAME);
        FileWriter fw = null;

        // When the file is missing, the writer opened here creates it and is closed only if that
        // fails. When the file exists, the writer appends, so new checklists go after existing
        // lines.
        if(!checklistsFile.exists()) {
            try {
                fw = new FileWriter(checklistsFile.getAbsoluteFile(), false);
                checklistsFile.createNewFile();
            } catch (IOException e) {
                if(fw != null) {
                    fw.close();
                }
                throw e;
            }
        } else {
            fw = new FileWriter(checklistsFile.getAbsoluteFile(), true);
        }

        BufferedWriter bw = new BufferedWriter(fw);

        for (String key : checklist.keySet()) {
            List<Boolean> isVideos = checklistIsVideos.get(key);
            List<String> list = checklist.get(key);

            String fullKey = escapeDividers(key) + TITLE_LIST_DIVIDER;
            bw.write(fullKey, 0, fullKey.length());

            ArrayList<String> stringifiedChecklistItems = stringifyChecklist(list, isVideos);

            // Same line format as writeChecklistToFile, so onCreate and setupChecklistView parse
            // lines from either writer the same way.
            String checklistItems = TextUtils.join(ITEM_DIVIDER, stringifiedChecklistItems.toArray()) + "\n";
            bw.write(checklistItems.trim(), 0, checklistItems.trim().length());
            bw.newLine();
        }

        // Closing bw also closes the FileWriter under it.
        bw.close();
    }

    /**
     * Turns parallel name and flag lists into "name|Video" or "name|Photo" strings. Each name is
     * escaped first, so a comma or "|" inside it cannot split the line. Both lists must have the
     * same length, since isVideos is indexed by the position in list.
     */
    @NonNull
    private static ArrayList<String> stringifyChecklist(List<String> list, List<Boolean> isVideos) {
        ArrayList<String> stringifiedChecklistItems = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String listItem = escapeDividers(list.get(i));
            if(isVideos.get(i)) {
                stringifiedChecklistItems.add(listItem + "|Video");
            } else {
                stringifiedChecklistItems.add(listItem + "|Photo");
            }
        }
        return stringifiedChecklistItems;
    }

    /**
     * A title or item may hold the file's own dividers, so "%" and each divider are written as
     * "%25", "%2C", "%3B" and "%7C"; unescapeDividers turns them back when the file is read.
     */
    private static String escapeDividers(String text) {
        // "%" is escaped first, so the "%" of the later escapes is not escaped again. Example:
        // "50%,x" becomes "50%25,x" and then "50%25%2Cx".
        return text.replace("%", "%25").replace(ITEM_DIVIDER, "%2C").replace(TITLE_LIST_DIVIDER, "%3B").replace("|", "%7C");
    }

    /**
     * "%25" is handled last. An original text "%2C" was written as "%252C", which holds no "%2C",
     * so it comes back as "%2C" and not as a comma.
     */
    private static String unescapeDividers(String text) {
        return text.replace("%7C", "|").replace("%3B", TITLE_LIST_DIVIDER).replace("%2C", ITEM_DIVIDER).replace("%25", "%");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.checkity_check, menu);
        return true;
    }

    /**
     * Forwards a checklist change to both fragment instances, in the same order as
     * setChecklistByIndex.
     */
    @Override
    public void onChecklistUpdated(String checklistName, String[] checkListItems, Boolean[] isVideos) {
        takePhotosFragment.onChecklistUpdated(checklistName, checkListItems, isVideos);
        debriefingFragment.onChecklistUpdated(checklistName, checkListItems, isVideos);
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up here.
     */
    public static List<String[]> getCheckListItems() {
        return checkListItems;
    }

    /**
     * Never returns null; an unset name gives the empty string.
     */
    public static String getCurrentCheckListName() {
        return currentChecklistName == null ? EMPTY_STRING : currentChecklistName;
    }

    /**
     * Creates the picture folder for a title, with spaces turned into underscores.
     * pictureStorageDirectory must already be set.
     */
    public static void makeChecklistDirectory(String title) {
        File checklistStorageDirectory = new File(pictureStorageDirectory, directorySafePath(title));
        checklistStorageDirectory.mkdirs();
    }

    public static ArrayList<String> getChecklistTitles() {
        return checklistTitles;
    }

    /**
     * Makes the checklist at checklistIndex current. It sets the items, title, flags and mode
     * strings from the parallel lists and pushes them to both fragments. It returns a copy of the
     * items, so the caller cannot change the stored array. The index must be valid in every list.
     */
    @Override
    public String[] setChecklistByIndex(int checklistIndex) {
        theChecklistItems = checkListItems.get(checklistIndex);
        currentChecklistName = checklistTitles.get(checklistIndex);
        checklistItemIsVideo = checkListItemIsVideos.get(checklistIndex);
        currentCheckListItemIsVideosAsStrings = checkListItemIsVideosAsStringArrays.get(checklistIndex);

        takePhotosFragment.onChecklistUpdated(currentChecklistName, theChecklistItems, checklistItemIsVideo);
        if(debriefingFragment != null) {
            debriefingFragment.onChecklistUpdated(currentChecklistName, theChecklistItems, checklistItemIsVideo);
        }

        return theChecklistItems.clone();
    }

    /**
     * Example: "Example 1" gives "Example_1"; an unset name gives the empty string.
     */
    public static String getCurrentCheckListNameAsFilename() {
        return currentChecklistName == null ? EMPTY_STRING : directorySafePath(currentChecklistName);
    }

    /**
     * Only spaces are replaced; all other characters pass through unchanged.
     */
    public static String directorySafePath(String checklistName) {
        return checklistName.replace(" ", "_");
    }

    /**
     * Built once and cached in the static field, so later calls return the same File. The mkdirs
     * result is not checked.
     */
    public static File createOrGetPicturesDirectory() {
        if (pictureStorageDirectory == null) {
            pictureStorageDirectory = new File(Environment.getExternalStorageDirectory(), CHECKLIST_IMAGES_PATH);
            pictureStorageDirectory.mkdirs();
        }
        return pictureStorageDirectory;
    }

    /**
     * Builds the checklist list screen and the new-checklist dialog. Each time its view is set up,
     * it re-reads the checklists file into the static lists and adds one row per title. A start
     * button selects the checklist through the activity and opens Debriefing. A delete button asks
     * first, then removes the checklist, its pictures and its file line. Changes are shown by
     * replacing this fragment with a new instance.
     */
    public static class DummySectionFragment extends Fragment {
        /**
         * Layout of the dialog form: child 0 is the title EditText. Each later child is a row
         * holding an item EditText at position 0 and its photo/video Switch at position 1, and
         * FIRST_ITEM_INDEX is the first such row.
         */
        private static final int EDIT_TEXT_INDEX = 0;
        private static final int SWITCH_INDEX = 1;
        private static final int FIRST_ITEM_INDEX = 1;
        /**
         * Character limits enforced by an InputFilter on each item field and on the title field.
         */
        private static final int CHECKLIST_ITEM_MAX_LENGTH = 30;
        private static final int CHECKLIST_NAME_MAX_LENGTH = 20;

        /**
         * The checklists file under getFilesDir(), set in onAttach; the delete check reads only
         * its length.
         */
        File checklists;

        /**
         * Created in onAttach and replaced after each cancel, so the form it holds starts empty
         * again.
         */
        private AlertDialog newChecklistDialog = null;
        /**
         * The host activity, set in onAttach; start buttons use it to select a checklist.
         */
        OnChecklistUpdatedListener mListener;

        /**
         * Flags value for getRelativeTimeSpanString: no flags set, so units are not abbreviated.
         */
        public static final int NO_ABBREVIATIONS = 0;

        public DummySectionFragment() {
        }

        /**
         * Saves the dialog form as a new checklist. The title must not exactly match an existing
         * title, and both the title and the first item must be non-empty after trimming. Rows with
         * empty text are skipped and kept items are trimmed; for example, rows "Keys", "" and
         * "Wallet" give the items Keys and Wallet. On success the form is reset,
         * TakePhotosFragment gets the new checklist, the static lists grow by one and the list is
         * rebuilt.
         */
        private void handleCreateChecklist(Activity activity, LinearLayout checklistView) {
            int numberOfListEntries = checklistView.getChildCount();
            String title = getStringAtChildIndex(checklistView, 0);
            String firstItem = getStringAtChildIndexFromInsideOfLayout(checklistView, FIRST_ITEM_INDEX);

            if(noChecklistWithSameTitle(title)) {
                if(title.length() > 0 && firstItem.length() > 0) {
                    HashMap<String, List<String>> newChecklist = new LinkedHashMap<String, List<String>>();
                    HashMap<String, List<Boolean>> checklistToIsVideos = new LinkedHashMap<String, List<Boolean>>();

                    List<String> items = new ArrayList<String>();
                    List<Boolean> isVideos = new ArrayList<>();
                    List<String> isVideosAsString = new ArrayList<>();

                    // Starts at 1 to skip the title field at child 0.
                    for(int i = 1; i < numberOfListEntries; i++) {
                        LinearLayout listEntrySwitchLayout = (LinearLayout) checklistView.getChildAt(i);
                        EditText editText = (EditText) listEntrySwitchLayout.getChildAt(EDIT_TEXT_INDEX);
                        Switch switchIsVideo = (Switch) listEntrySwitchLayout.getChildAt(SWITCH_INDEX);
                        String checkListEntryDescription = editText.getText().toString();

                        if (checkListEntryDescription.length() > 0) {
                            items.add(checkListEntryDescription.trim());
                            isVideos.add(switchIsVideo.isChecked());
                            isVideosAsString.add(switchIsVideo.isChecked() ? VIDEO : PHOTO);
                        }
                    }

                    newChecklist.put(title, items);
                    checklistToIsVideos.put(title, isVideos);

                    try {
                        // Written to the file first, then mirrored into the static lists below. If
                        // the write fails, the user is told and the lists are left as they are.
                        appendChecklistToFile(newChecklist, checklistToIsVideos, getActivity().getApplicationContext());
                        CheckityCheck.makeChecklistDirectory(title);
                    } catch (IOException e) {
                        System.out.println("Exception: " + e);
                        showALongToastMessage(activity, "Could not save: " + title + "!");
                        return;
                    }

                    // The form is cleared only after a successful save, so a rejected or failed
                    // save keeps the entered text for the next time the dialog opens.
                    resetDialog(checklistView, activity.getApplicationContext());

                    String[] itemsArray = items.toArray(new String[items.size()]);
                    Boolean[] isVideosArray = isVideos.toArray(new Boolean[isVideos.size()]);
                    String[] isVideosStringsArray = isVideosAsString.toArray(new String[isVideosAsString.size()]);
                    takePhotosFragment.onChecklistUpdated(title, itemsArray, isVideosArray);

                    // Appending to all four lists keeps the new checklist at the same index as its
                    // title.
                    checklistTitles.add(title);
                    checkListItems.add(itemsArray);
                    checkListItemIsVideos.add(isVideosArray);
                    checkListItemIsVideosAsStringArrays.add(isVideosStringsArray);

                    showALongToastMessage(activity, "Created: " + title + "!");
                    // refreshChecklistsList re-reads the file, so the new line must already be
                    // written, which the append above has done.
                    refreshChecklistsList();
                } else {
                    showALongToastMessage(activity,"Checklist must have at least \na name and one item...");
                }
            } else{
                Toast.makeText(activity.getApplicationContext(), "Checklist '" + title + "' already exists!", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Reads the item text of the row at index; that row must be a LinearLayout whose first
         * child is an EditText.
         */
        private String getStringAtChildIndexFromInsideOfLayout(LinearLayout checklistView, int index) {
            LinearLayout listEntrySwitchLayout = (LinearLayout) checklistView.getChildAt(index);
            EditText editText = (EditText) listEntrySwitchLayout.getChildAt(EDIT_TEXT_INDEX);
            return editText.getText().toString().trim();
        }

        /**
         * Swaps in a new fragment instance, which rebuilds the list from the file.
         * executePendingTransactions runs both commits now instead of later on the main thread.
         */
        private void refreshChecklistsList() {
            getFragmentManager().beginTransaction().remove(dummySectionFragment).commit();
            dummySectionFragment = new DummySectionFragment();
            getFragmentManager().beginTransaction().add(R.id.container, dummySectionFragment).commit();
            getActivity().getFragmentManager().executePendingTransactions();
        }

        private void showALongToastMessage(Activity activity, String message){
            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }

        /**
         * Reads child index as an EditText; only child 0, the title, is an EditText directly.
         */
        private String getStringAtChildIndex(LinearLayout checklistView, int index) {
            return ((EditText) checklistView.getChildAt(index)).getText().toString().trim();
        }

        /**
         * Exact, case-sensitive match, so "Boots" and "boots" count as different titles.
         */
        private boolean noChecklistWithSameTitle(String title) {
            return !checklistTitles.contains(title);
        }

        /**
         * Empties the form and puts back the title field and one item row, as in a fresh dialog,
         * with new margins and bottom padding.
         */
        private void resetDialog(LinearLayout checklistView, Context context) {
            checklistView.removeAllViews();

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 20, 70, 120);

            checklistView.setPadding(0, 0, 0, 100);
            checklistView.setLayoutParams(layoutParams);
            addDefaultEditTextsInView(context, checklistView);
        }

        /**
         * Adds a row with an empty item field and a switch, splitting the width 60/40 by weight,
         * and moves focus to the new field.
         */
        private void handleNewItemButton(LinearLayout checklistView, int id) {
            EditText checklistEntry = makeChecklistEntry();
            Switch switchPhotoVideo = makePhotoVideoSwitch();

            LinearLayout nameAndSwitchLayout = makeNameAndSwitchLayout();
            nameAndSwitchLayout.setOrientation(LinearLayout.HORIZONTAL);

            checklistEntry.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.6f));
            nameAndSwitchLayout.addView(checklistEntry);

            switchPhotoVideo.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.4f));
            nameAndSwitchLayout.addView(switchPhotoVideo);

            checklistView.addView(nameAndSwitchLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            checklistEntry.requestFocus();
        }

        /**
         * Item field with black text and capitalized sentences, limited to
         * CHECKLIST_ITEM_MAX_LENGTH characters.
         */
        @NonNull
        private EditText makeChecklistEntry() {
            EditText checklistEntry = new EditText(getActivity().getApplicationContext());
            checklistEntry.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            checklistEntry.setTextColor(Color.BLACK);
            checklistEntry.setHint(getString(R.string.new_checklist_dialog_checklist_item_hint));
            checklistEntry.setHintTextColor(Color.GRAY);
            checklistEntry.setPadding(10, 10, 0, 15);
            setMaxAllowedCharacters(checklistEntry, CHECKLIST_ITEM_MAX_LENGTH);
            return checklistEntry;
        }

        /**
         * Starts unchecked and labelled Photo. Each click relabels it from its new state, so
         * checked means Video, which handleCreateChecklist reads through isChecked.
         */
        @NonNull
        private Switch makePhotoVideoSwitch() {
            Switch switchPhotoVideo = new Switch(getActivity().getApplicationContext());
            switchPhotoVideo.setGravity(Gravity.CENTER);
            switchPhotoVideo.setText(PHOTO);
            switchPhotoVideo.setTextColor(Color.BLACK);

            switchPhotoVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Switch theSwitch = (Switch) v;
                    if(theSwitch.isChecked()) {
                        theSwitch.setText(VIDEO);
                    } else {
                        theSwitch.setText(PHOTO);
                    }
                }
            });

            return switchPhotoVideo;
        }

        /**
         * On Yes, looks up the title again by index, deletes its pictures, and removes it from the
         * lists and the file. It then points TakePhotosFragment at the first remaining checklist,
         * or at an empty one, and rebuilds the list. The index is the row position from the last
         * setupChecklistView, which matches checklistTitles because every change rebuilds the
         * rows.
         */
        private AlertDialog createDeleteChecklistDialog(Activity activity, final String checkListName, final int index) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(activity.getString(R.string.delete) + checkListName + "?")
                    .setPositiveButton(R.string.delete_checklist_yes_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String checklistName = checklistTitles.get(index);
                            deleteChecklistImageFilesByName(checklistName);
                            removeFromChecklist(index, getActivity().getApplicationContext());

                            // After the last checklist is deleted, the rewritten file is empty and
                            // the list has no items, so the empty checklist is sent instead.
                            if(checklists.length() > 0 && checkListItems.size() > 0) {
                                takePhotosFragment.onChecklistUpdated(checklistTitles.get(0), checkListItems.get(0), checkListItemIsVideos.get(0));
                            } else {
                                takePhotosFragment.onChecklistUpdated("", new String[] {}, new Boolean[] {});
                            }

                            refreshChecklistsList();
                        }
                    })
                    .setNegativeButton(R.string.delete_checklist_no_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            return builder.create();
        }

        /**
         * Builds the new-checklist dialog around a form view. Save runs handleCreateChecklist and
         * the dialog closes. Cancel closes it and builds a fresh dialog so the form starts empty.
         * New item adds a row and keeps the dialog open.
         */
        private AlertDialog createNewChecklistDialog(final Activity activity) {
            final LinearLayout checklistView = createChecklistView(activity.getApplicationContext());
            checklistView.setBackgroundColor(getResources().getColor(R.color.new_checklist_watermelon));

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.new_checklist)

                    .setPositiveButton(getString(R.string.new_checklist_dialog_save), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            handleCreateChecklist(activity, checklistView);
                        }
                    })

                    .setNeutralButton(getString(R.string.new_checklist_dialog_new_item), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Create new item click event is handled elsewhere to stop the dialog from closing
                        }
                    })

                    .setNegativeButton(getString(R.string.new_checklist_dialog_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            newChecklistDialog.cancel();
                            newChecklistDialog = createNewChecklistDialog(activity);
                        }
                    });

            builder.setView(checklistView);

            final AlertDialog checklistDialog = builder.create();
            checklistView.setPadding(20, 0, 10, 20);

            if (checklistDialog != null) {
                // getButton returns the buttons only once the dialog is shown, so the neutral
                // button's listener is replaced in onShow. This listener then runs instead of the
                // builder's one, which would close the dialog.
                checklistDialog.setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        final AlertDialog checklistDialog = (AlertDialog) dialog;
                        Button newItemButton = checklistDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                        newItemButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                boolean wantToCloseDialog = false;
                                if(wantToCloseDialog) {
                                    checklistDialog.dismiss();
                                }
                                // The dialog stays open and only a new row is added.
                                handleNewItemButton(checklistView, 0);
                            }
                        });
                    }
                });
            }

            return checklistDialog;
        }

        /**
         * Vertical form holding the title field and one item row.
         */
        private LinearLayout createChecklistView(Context context) {
            LinearLayout listView = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(10, 20, 70, 20);
            listView.setLayoutParams(layoutParams);
            listView.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);

            listView.setOrientation(LinearLayout.VERTICAL);

            addDefaultEditTextsInView(context, listView);
            return  listView;
        }

        /**
         * Adds the bold title field, limited to CHECKLIST_NAME_MAX_LENGTH characters, then one
         * item row with the same 60/40 weights as handleNewItemButton.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void addDefaultEditTextsInView(Context context, LinearLayout listView) {
            EditText checklistTitle = new EditText(context);
            checklistTitle.setTextColor(Color.BLACK);
            checklistTitle.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            checklistTitle.setHint(R.string.new_checklist_dialog_checklist_name);
            checklistTitle.setHintTextColor(Color.GRAY);
            checklistTitle.setTypeface(null, Typeface.BOLD);

            setMaxAllowedCharacters(checklistTitle, CHECKLIST_NAME_MAX_LENGTH);

            listView.addView(checklistTitle);
            listView.setVerticalScrollBarEnabled(true);

            EditText checklistEntry = makeChecklistEntry();
            checklistEntry.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.6f));

            Switch switchPhotoVideo = makePhotoVideoSwitch();
            switchPhotoVideo.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.4f));
            LinearLayout nameAndSwitchLayout = makeNameAndSwitchLayout();
            nameAndSwitchLayout.setOrientation(LinearLayout.HORIZONTAL);
            nameAndSwitchLayout.addView(checklistEntry);
            nameAndSwitchLayout.addView(switchPhotoVideo);
            listView.addView(nameAndSwitchLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        /**
         * Row container for an item field and its switch; callers set it to horizontal.
         */
        @NonNull
        private LinearLayout makeNameAndSwitchLayout() {
            LinearLayout nameAndSwitchLayout = new LinearLayout(getActivity().getApplicationContext());
            nameAndSwitchLayout.setPadding(10,10,5,10);
            return nameAndSwitchLayout;
        }

        /**
         * Replaces any existing filters on the field with a single length limit.
         */
        private void setMaxAllowedCharacters(EditText checklistTitle, int checklistNameMaxLength) {
            checklistTitle.setFilters(new InputFilter[] { new InputFilter.LengthFilter(checklistNameMaxLength) });
        }

        /**
         * Requires the activity to implement OnChecklistUpdatedListener; if it does not, the cast
         * fails and a ClassCastException with a clearer message is thrown. The dialog is built
         * here because it needs the activity.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            try {
                mListener = (OnChecklistUpdatedListener) activity;
                checklists = new File(activity.getFilesDir(), CHECKLISTS_DIR + File.separator + CHECKLISTS_FILE_NAME);
                newChecklistDialog = createNewChecklistDialog(activity);
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnCheckListSelectedListener");
            }
        }

        /**
         * The list is rebuilt on every resume, so changes made to the file elsewhere show up when
         * the screen returns.
         */
        @Override
        public void onResume() {
            setupChecklistView();
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // rootView must be set before setupChecklistView, which looks up the list layout
            // inside it.
            rootView = inflater.inflate(R.layout.fragment_checkity_check_dummy, container, false);
            setupChecklistView();
            return rootView;
        }

        /**
         * First re-reads the file into checklistTitles, checkListItems and
         * checkListItemIsVideosAsStringArrays. Then it rebuilds the screen: a header with the
         * new-checklist button, then one row per title with a start button showing the last photo
         * time and a delete button. Row position i matches checklistTitles index i.
         */
        private void setupChecklistView() {
            File checklists = new File(getActivity().getApplicationContext().getFilesDir(), CHECKLISTS_DIR + File.separator + CHECKLISTS_FILE_NAME);

            try {
                // These three lists are cleared and refilled here; checkListItemIsVideos is left
                // as it is.
                checklistTitles.clear();
                checkListItems.clear();
                checkListItemIsVideosAsStringArrays.clear();

                // A missing file throws FileNotFoundException, which is an IOException, so the
                // lists stay empty and only the header is shown.
                BufferedReader br = new BufferedReader(new FileReader(checklists));

                for(String line; (line = br.readLine()) != null;) {
                    if(line.trim().length() > 0) {
                        String[] titleListSplit = line.split(TITLE_LIST_DIVIDER);

                        if(titleListSplit.length > 1) {
                            String[] checklistItemsSplit = titleListSplit[CHECKLIST_ITEMS_INDEX].split(ITEM_DIVIDER);
                            // Both arrays are sized to the number of comma parts, and index counts
                            // the filled slots.
                            String[] names = new String[checklistItemsSplit.length];
                            String[] isVideo = new String[checklistItemsSplit.length];

                            checklistTitles.add(unescapeDividers(titleListSplit[CHECKLIST_TITLE_INDEX]));

                            int index = 0;
                            for (String itemNameAndIsVideo: checklistItemsSplit) {
                                String[] itemNameAndIsVideoSplit = itemNameAndIsVideo.split(ITEM_MODE_DIVIDER);

                                // As in onCreate, a bare "name" with no mode counts as a Photo
                                // item, so no item is dropped and no slot is left null.
                                if(itemNameAndIsVideoSplit.length > 0) {
                                    names[index] = unescapeDividers(itemNameAndIsVideoSplit[0]);
                                    isVideo[index] = itemNameAndIsVideoSplit.length > 1 ? itemNameAndIsVideoSplit[1] : PHOTO;

                                    index++;
                                }
                            }

                            checkListItems.add(names);
                            checkListItemIsVideosAsStringArrays.add(isVideo);
                        }
                    }
                }

                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Old rows are removed first so rebuilding does not duplicate them.
            LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.checkListListsLayout);
            layout.removeAllViews();

            int index = 0;
            Button newChecklistButton = createNewChecklistButton(index);

            LinearLayout yourChecklistsInfoButtonLayout = new LinearLayout(getActivity());
            yourChecklistsInfoButtonLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The header splits its width 80/20 between the new-checklist button and an empty
            // right-aligned container.
            LinearLayout.LayoutParams yourChecklistsLayout =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f);
            yourChecklistsLayout.setMargins(0, 0, 0, 20);

            yourChecklistsInfoButtonLayout.addView(newChecklistButton, yourChecklistsLayout);

            LinearLayout.LayoutParams infoButtonLayout =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);
            infoButtonLayout.setMargins(10, 0, 40, 0);

            LinearLayout infoButtonContainer = new LinearLayout(getActivity());
            infoButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
            infoButtonContainer.setGravity(Gravity.RIGHT);
            infoButtonContainer.setVerticalGravity(Gravity.CENTER_VERTICAL);

            yourChecklistsInfoButtonLayout.addView(infoButtonContainer, infoButtonLayout);

            layout.addView(yourChecklistsInfoButtonLayout);

            // Formats come from string resources. timeStampFormat must match the timestamp part of
            // the photo file names, or getLastPhotoTimeForChecklist returns 0.
            final SimpleDateFormat timeStampFormat = new SimpleDateFormat(getString(R.string.timestamp_format));
            final SimpleDateFormat humanReadableDateFormat = new SimpleDateFormat(getString(R.string.human_readable_date_format));
            final SimpleDateFormat humanReadableTimeFormat = new SimpleDateFormat(getString(R.string.human_readable_time_format));

            // index follows the loop, so the row for checklistTitles.get(i) gets i as its button
            // id and as the captured buttonIndex.
            for (final String checkListName : checklistTitles) {
                LinearLayout rowOfButtons = new LinearLayout(getActivity().getApplicationContext());
                rowOfButtons.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                Button startChecklistButton = new Button(getActivity());
                startChecklistButton.setId(index);

                startChecklistButton.setTextColor(Color.parseColor("#ff111111"));

                // StateListDrawable uses the first entry that matches, so the pressed state goes
                // first and the empty default set last.
                StateListDrawable startChecklistButtonStates = new StateListDrawable();
                final Resources startChecklistRes = getResources();
                startChecklistButtonStates.addState(new int[]{android.R.attr.state_pressed}, startChecklistRes.getDrawable(R.drawable.start_checklist_button_pressed));
                startChecklistButtonStates.addState(new int[]{}, startChecklistRes.getDrawable(R.drawable.start_checklist_button_unpressed));

                startChecklistButton.setBackground(startChecklistButtonStates);

                startChecklistButton.setTextSize(16);

                startChecklistButton.setGravity(Gravity.CENTER_VERTICAL);

                ImageButton deleteButton = createButtonWithIcon(getActivity(), layout, R.drawable.ic_delete_black_36dp);
                StateListDrawable deleteButtonStates = new StateListDrawable();
                final Resources res = getResources();
                deleteButtonStates.addState(new int[]{android.R.attr.state_pressed}, res.getDrawable(R.drawable.delete_button_pressed));
                deleteButtonStates.addState(new int[]{}, res.getDrawable(R.drawable.delete_button_unpressed));

                deleteButton.setMaxHeight(18);
                deleteButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                deleteButton.setBackground(deleteButtonStates);

                // Copied into a final local so the click listeners keep this row's index.
                final int buttonIndex = index;

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog deleteChecklistDialog = createDeleteChecklistDialog(getActivity(), checkListName, buttonIndex);
                        deleteChecklistDialog.setInverseBackgroundForced(true);
                        deleteChecklistDialog.show();
                    }
                });

                startChecklistButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setChecklistByIndex also sets currentChecklistName and
                        // currentCheckListItemIsVideosAsStrings, so it must run before those are
                        // put into the intent.
                        String[] array = mListener.setChecklistByIndex(buttonIndex);
                        ArrayList<String> checklistItems = new ArrayList<String>(Arrays.asList(array));

                        Intent debriefingActivity = new Intent(getActivity().getApplicationContext(), Debriefing.class);
                        debriefingActivity.putExtra("listOfCheckLists", new ArrayList<String>(checklistTitles));
                        debriefingActivity.putExtra("checkListItems", new ArrayList<String>(checklistItems));
                        debriefingActivity.putExtra("currentCheckListName", currentChecklistName);
                        debriefingActivity.putExtra("checkListItemsIsVideos", currentCheckListItemIsVideosAsStrings);
                        startActivity(debriefingActivity);
                    }
                });


                long now = System.currentTimeMillis();

                long timeOfLastPhoto = getLastPhotoTimeForChecklist(checkListName, timeStampFormat);
                String dateString = "";
                String timeString = "No records yet...";
                String timeAgoString = "Tap here to start.<br/>";
                // Example: with no pictures, the button shows the title, then No records yet...
                // and Tap here to start. With a picture, it shows the date, the time on the next
                // line and a relative span such as (5 minutes ago).
                if(timeOfLastPhoto != 0) {
                    // A minimum resolution of 0 lets the span go down to seconds.
                    timeAgoString = "(" + DateUtils.getRelativeTimeSpanString(timeOfLastPhoto, now, 0, NO_ABBREVIATIONS) + ")";
                    timeString = "<br/>" + humanReadableTimeFormat.format(timeOfLastPhoto);
                    dateString = humanReadableDateFormat.format(timeOfLastPhoto);
                }

                // The title goes into the HTML as it is, inside big black text; Html.fromHtml
                // turns the br tags into line breaks.
                startChecklistButton.setText(Html.fromHtml("<big><font color='black'>" + checkListName + "</font></big>" +
                                    "<br/>" + dateString + timeString + "<br/>" + timeAgoString));

                rowOfButtons.setPadding(0,15,0,15);
                rowOfButtons.setLayoutParams(verticalMatchParentLayout());

                // By weight, the start button takes 0.7 of the row width and the delete button
                // 0.2.
                LinearLayout.LayoutParams paramsCenter = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.7f);
                startChecklistButton.setLayoutParams(paramsCenter);
                rowOfButtons.addView(startChecklistButton);


                LinearLayout.LayoutParams paramsRight =
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f);
                deleteButton.setLayoutParams(paramsRight);
                rowOfButtons.addView(deleteButton);
                layout.addView(rowOfButtons);
                index++;
            }
        }


        /**
         * With index 0 the id is 1. Clicking shows the dialog built in onAttach, which is reused,
         * so its form keeps any rows already added.
         */
        private Button createNewChecklistButton(int index) {
            Button newChecklistButton = new Button(getActivity());
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(10, 20, 70, 20);
            newChecklistButton.setLayoutParams(layoutParams);

            newChecklistButton.setId(index + 1);
            newChecklistButton.setGravity(Gravity.CENTER);
            newChecklistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNewChecklistDialog();
                }

                private void showNewChecklistDialog() {
                    newChecklistDialog.show();
                }
            });

            StateListDrawable states = new StateListDrawable();
            final Resources res = getResources();
            states.addState(new int[]{android.R.attr.state_pressed}, res.getDrawable(R.drawable.new_checklist_button_pressed));
            states.addState(new int[]{}, res.getDrawable(R.drawable.new_checklist_button_unpressed));

            newChecklistButton.setBackground(states);
            newChecklistButton.setText(R.string.new_checklist);
            newChecklistButton.setTextColor(Color.BLACK);
            newChecklistButton.setTextSize(20);
            return newChecklistButton;
        }

        /**
         * A new params object on each call, filling the parent in both directions.
         */
        private ViewGroup.LayoutParams verticalMatchParentLayout() {
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return layoutParams;
        }

        /**
         * Plain ImageButton showing the icon; the caller sets its background and size.
         */
        private ImageButton createButtonWithIcon(Activity activity, LinearLayout layout, int iconId) {
            ImageButton button = new ImageButton(activity);
            button.setImageResource(iconId);
            return button;
        }

    }

}
