/*
 * Stand-in for Play Core in-app review (Play Core 1.x, not served by any registry reached here):
 * only the members this app calls. No review dialog is shown.
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
