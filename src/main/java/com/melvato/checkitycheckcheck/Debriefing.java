/*
 * Reads a checklist's name, its items and one mode string per item from the starting intent, and
 * turns each mode into a Boolean. It passes all three to a new DebriefingFragment and then adds
 * that fragment to the layout's container. Later listener calls go to that same fragment, which
 * holds the checklist state.
 */
package com.melvato.checkitycheckcheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import java.util.ArrayList;

/**
 * Activity that receives a checklist by intent from the list screen and hands it to a
 * DebriefingFragment, which shows the records of the last run and starts a new one.
 */
public class Debriefing extends Activity implements OnChecklistUpdatedListener {

    private DebriefingFragment debriefingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String name = intent.getStringExtra("currentCheckListName");
        ArrayList<String> checkList = intent.getStringArrayListExtra("checkListItems");
        String[] checkListItemsIsVideos = intent.getStringArrayExtra("checkListItemsIsVideos");

        // A mode becomes TRUE only when it equals "Video" exactly, and anything else becomes
        // FALSE, so {"Video", "Photo"} turns into {TRUE, FALSE}.
        Boolean[] isVideoArray = new Boolean[checkListItemsIsVideos.length];
        int index = 0;
        for (String isVideo : checkListItemsIsVideos) {
            isVideoArray[index] = isVideo.equals("Video") ? Boolean.TRUE : Boolean.FALSE;
            index++;
        }

        debriefingFragment = new DebriefingFragment();
        // The fragment gets its data before the transaction, so when its view is created the name
        // label can be filled from the name it already holds.
        debriefingFragment.onChecklistUpdated(name, checkList.toArray(new String[checkList.size()]), isVideoArray);
        setContentView(R.layout.activity_debriefing);
        getFragmentManager().beginTransaction()
                .add(R.id.container_for_debriefing, debriefingFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_debriefing, menu);
        return true;
    }

    @Override
    public void onChecklistUpdated(String name, String[] checkListArray, Boolean[] checkListItemsIsVideos) {
        debriefingFragment.onChecklistUpdated(name, checkListArray, checkListItemsIsVideos);
    }

    /**
     * Returns whatever the fragment returns, and the fragment's version always returns an empty
     * array.
     */
    @Override
    public String[] setChecklistByIndex(int currentListIndex) {
        return debriefingFragment.setChecklistByIndex(currentListIndex);
    }
}
