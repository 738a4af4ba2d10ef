/*
 * Starts one diary creation. It clears the handler's earlier state, then gets a handler bound to
 * the host activity and schedules its load. Only after that does it switch the inherited activity
 * to its creating view.
 */
package eu.garvoto.diary;

import android.app.Activity;

class CreateDiaryTask extends DiaryTask {
    /**
     * Used only to bind the handler on each execute, so at run time it has to be a DiaryActivity.
     */
    private final Activity hostActivity;

    CreateDiaryTask (final DiaryActivity activity, final Activity hostActivity) {
        super (activity);

        this.hostActivity = hostActivity;
    }

    /** {@inheritDoc} */
    @Override
    public void execute () {
        // Each creation starts from fresh modules; the handler outlives earlier runs.
        DiaryHandler.reset ();
        // Throws ClassCastException unless hostActivity is a DiaryActivity.
        DiaryHandler instance = DiaryHandler.getOrCreate ((DiaryActivity) hostActivity);
        // false selects the large progress step of 100000.
        instance.scheduleLoad (false);
        activity.animateToView (activity.creatingView);
    }
}
