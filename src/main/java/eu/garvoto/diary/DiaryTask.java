/*
 * Base for a unit of work tied to the main diary activity, run through execute.
 */
package eu.garvoto.diary;

abstract class DiaryTask {
    final DiaryActivity activity;

    DiaryTask (final DiaryActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs the task.
     */
    abstract void execute ();
}
