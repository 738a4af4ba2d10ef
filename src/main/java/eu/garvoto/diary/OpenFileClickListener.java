package eu.garvoto.diary;

import android.view.View;

class OpenFileClickListener implements android.view.View.OnClickListener {

    final DiaryActivity activity;

    private final String filePath;

    OpenFileClickListener(final DiaryActivity activity, final String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void onClick(final View view) {
        // Opens the path given at construction each time the view is clicked.
        activity.confirmDeleteDiary(filePath);
    }
}
