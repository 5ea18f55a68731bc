package com.melvato.checkitycheckcheck;

/**
 * Implemented by the activities and fragments that show a checklist: the list screen picks a
 * checklist by its index, and each holder is handed a checklist's name, items and modes.
 */
public interface OnChecklistUpdatedListener {

    /**
     * The arrays are parallel: isVideos[i] is the mode of checkListItems[i].
     */
    void onChecklistUpdated(String checklistName, String[] checkListItems, Boolean[] isVideos);

    String[] setChecklistByIndex(int checklistIndex);
}
