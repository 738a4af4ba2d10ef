package eu.garvoto.diary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener for animation object. Hides the previous view when the
 * animation ends.
 *
 */
class HideViewAnimatorListener extends AnimatorListenerAdapter {
    final DiaryActivity activity;

    HideViewAnimatorListener (final DiaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd (final Animator animation) {
        // previousView is read when the animation ends, not at construction; GONE also frees its
        // layout space.
        activity.previousView.setVisibility (View.GONE);
    }
}
