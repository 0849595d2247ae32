/*
 * Stand-in for Play Core in-app review (Play Core 1.x, not served by any registry reached here):
 * only the members this app calls. No review dialog is shown.
 */
package com.google.android.play.core.tasks;

/** A task that has already completed successfully with its result. */
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Runs synchronously; Play Core calls back later.
        listener.onComplete(this);
        return this;
    }
}
