package com.melvato.checkitycheckcheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Activity that receives a checklist by intent, converts it to arrays and hands them to a
 * TakePhotosFragment; later checklist updates are passed through to that fragment.
 */
public class TakePhotos extends Activity implements OnChecklistUpdatedListener {

    private static TakePhotosFragment takePhotosFragment = new TakePhotosFragment();

    private String mChecklistName;
    private String[] mChecklistArray;
    private Boolean[] mIsVideoArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String name = intent.getStringExtra("currentCheckListName");
        mChecklistName = name;
        // The item list is stored under the checklist's own name as the extra key, so the name
        // must be read first. A null name or a missing list leaves the activity without content.
        ArrayList<String> checkList = intent.getStringArrayListExtra(name);
        String[] checkListItemsIsVideos
                = intent.getStringArrayExtra("checkListItemsIsVideos");

        // Both extras are required; if either is absent only a toast is shown and no layout is
        // set.
        if (checkList != null && checkListItemsIsVideos != null) {
            mChecklistArray = new String[checkList.size()];

            int index = 0;
            for (String itemText : checkList) {
                mChecklistArray[index] = itemText;
                index++;
            }

            // This array is sized from its own extra, so its length can differ from the item
            // list's length.
            mIsVideoArray = new Boolean[checkListItemsIsVideos.length];
            index = 0;
            for (String isVideo : checkListItemsIsVideos) {
                // Only the exact string "Video" marks an item as video; any other value, including
                // different case, counts as a photo.
                mIsVideoArray[index] = isVideo.equals("Video") ? Boolean.TRUE : Boolean.FALSE;
                index++;
            }
            // A fresh fragment replaces the static one, so later update calls reach the fragment
            // that is actually attached.
            takePhotosFragment = new TakePhotosFragment();
            // The data is given to the fragment before it is put in the container, where it
            // replaces any fragment that the system restored when the activity was recreated.
            takePhotosFragment.onChecklistUpdated(mChecklistName, mChecklistArray, mIsVideoArray);
            setContentView(R.layout.activity_take_photos);
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, takePhotosFragment).commit();
        } else {
            Toast.makeText(getApplicationContext(),
                    "No Checklist Found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_take_photos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChecklistUpdated(
            final String name, final String[] checkListArray,
            final Boolean[] checkListItemsIsVideos) {
        mChecklistName = name;
        mChecklistArray = checkListArray;
        mIsVideoArray = checkListItemsIsVideos;
        takePhotosFragment.onChecklistUpdated(name, checkListArray, checkListItemsIsVideos);
    }

    @Override
    public String[] setChecklistByIndex(int currentListIndex) {
        takePhotosFragment.setChecklistByIndex(currentListIndex);
        // The returned array is always empty; only the fragment call has an effect.
        return new String[0];
    }
}
