/*
 * Shows one checklist: its name, one button row per item labelled with the file that recorded that
 * item in the last run, two viewers that open a record, and a start button that launches
 * TakePhotos with the checklist. The host must call onChecklistUpdated before the view is created,
 * because onCreateView reads the name only once. onResume rebuilds the rows from the records
 * folder each time it runs. Item modes are kept here as Booleans and travel in intents as
 * "Video"/"Photo" strings.
 */
package com.melvato.checkitycheckcheck;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows a checklist's name, the record of each item from the last run, and a button that starts
 * a new run in TakePhotos.
 */
public class DebriefingFragment extends Fragment implements OnChecklistUpdatedListener {
	/**
	 * All three fields start empty, so a fragment that was never given a checklist shows a blank
	 * label and no rows.
	 */
	private String currentCheckListName = "";
	private String[] currentCheckList = new String[0];
	private Boolean[] currentCheckListIsVideos = new Boolean[0];
	private View debriefingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		debriefingView = inflater.inflate(R.layout.fragment_checkity_check_debriefing, container, false);
		((TextView) debriefingView.findViewById(R.id.checklist_name_label)).setText(currentCheckListName);

		debriefingView.findViewById(R.id.start_checklist_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] isVideosAsStrings = new String[currentCheckListIsVideos.length];
				for (int i = 0; i < isVideosAsStrings.length; i++) {
					// Reverses Debriefing's mapping: TRUE becomes "Video" and FALSE becomes
					// "Photo", so TakePhotos gets modes in the same string form the list screen
					// sends.
					isVideosAsStrings[i] = currentCheckListIsVideos[i] ? "Video" : "Photo";
				}
				// TakePhotos reads the items under the checklist's own name as the extra key.
				Intent takePhotos = new Intent(getActivity(), TakePhotos.class);
				takePhotos.putExtra("currentCheckListName", currentCheckListName);
				takePhotos.putStringArrayListExtra(currentCheckListName, new ArrayList<String>(Arrays.asList(currentCheckList)));
				takePhotos.putExtra("checkListItemsIsVideos", isVideosAsStrings);
				startActivity(takePhotos);
			}
		});

		// A single listener serves both viewers: tapping a viewer stops any video playing in it
		// and then hides it.
		View.OnClickListener hideViewer = new View.OnClickListener() {
			public void onClick(View viewer) {
				if (viewer instanceof VideoView) {
					((VideoView) viewer).stopPlayback();
				}
				viewer.setVisibility(View.GONE);
			}
		};
		debriefingView.findViewById(R.id.photoViewer).setOnClickListener(hideViewer);
		debriefingView.findViewById(R.id.videoViewer).setOnClickListener(hideViewer);
		return debriefingView;
	}

	/**
	 * Rebuilt on every resume, so the records of a run show when TakePhotos finishes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LinearLayout photosList = (LinearLayout) debriefingView.findViewById(R.id.photosList);
		// Clears the rows from the previous resume so items are not listed twice.
		photosList.removeAllViews();

		// TakePhotosFragment writes one record per item, in item order, into a folder it clears
		// at the start of a run; the names carry the time, so the oldest name is the first item's.
		File[] records = new File(Environment.getExternalStorageDirectory(), CheckityCheck.CHECKLIST_IMAGES_PATH + File.separator + CheckityCheck.directorySafePath(currentCheckListName)).listFiles();
		// listFiles gives null when the folder does not exist yet, for example before any run. An
		// empty array then gives every row "No record".
		if (records == null) {
			records = new File[0];
		}
		// Files sort by path name, so timestamped names go earliest first and record i pairs with
		// item i. For example, checked-..._09_00_00.mp4 sorts before checked-..._09_00_03.jpg, so
		// the first item gets the mp4.
		Arrays.sort(records);

		for (int i = 0; i < currentCheckList.length; i++) {
			// When there are fewer records than items, the trailing items get null and show "No
			// record". Records past the item count are not shown.
			final File record = i < records.length ? records[i] : null;
			Button row = new Button(getActivity());
			// The item name goes on the first line in large black text, and the record's file name
			// or "No record" goes below it.
			row.setText(Html.fromHtml("<big><font color='black'>" + currentCheckList[i] + "</font></big><br/>"
					+ (record == null ? "No record" : record.getName())));
			// Rows with no record get no click listener, so tapping them opens no viewer.
			if (record != null) {
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showRecord(record);
					}
				});
			}
			photosList.addView(row);
		}
	}

	private void showRecord(File record) {
		// A record whose name ends in VIDEO_FILE_SUFFIX plays in the video viewer. Every other
		// file is decoded as a bitmap into the photo viewer.
		if (record.getName().endsWith(CheckityCheck.VIDEO_FILE_SUFFIX)) {
			VideoView videoViewer = (VideoView) debriefingView.findViewById(R.id.videoViewer);
			videoViewer.setVisibility(View.VISIBLE);
			videoViewer.setVideoURI(Uri.fromFile(record));
			videoViewer.start();
		} else {
			ImageView photoViewer = (ImageView) debriefingView.findViewById(R.id.photoViewer);
			photoViewer.setImageBitmap(BitmapFactory.decodeFile(record.getAbsolutePath()));
			photoViewer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onChecklistUpdated(String newCheckListName, String[] newCheckList, Boolean[] newCheckListIsVideos) {
		// If the name or the item list is null, the current checklist stays as it is. The mode
		// array is stored as given, without a check.
		if (newCheckListName != null && newCheckList != null) {
			currentCheckListName = newCheckListName;
			currentCheckList = newCheckList;
			currentCheckListIsVideos = newCheckListIsVideos;
		}
	}

	@Override
	public String[] setChecklistByIndex(int index) {
		// Always returns an empty array and picks no checklist.
		return new String[0];
	}
}
