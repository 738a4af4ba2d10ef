/*
 * Click listener that passes one fixed diary path to the activity's delete confirmation, once for
 * every click on its view.
 */
package eu.garvoto.diary;

import android.view.View;

class DeleteDiaryClickListener implements android.view.View.OnClickListener {

    final DiaryActivity activity;

    /**
     * Passed on exactly as given, unlike the copy listeners, which resolve their path on each
     * click.
     */
    private final String filePath;

    DeleteDiaryClickListener(final DiaryActivity activity, final String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void onClick(final View view) {
        // Asks to delete the diary given at construction each time the view is clicked.
        activity.confirmDeleteDiary(filePath);
    }
}
