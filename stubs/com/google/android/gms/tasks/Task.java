// Replacement for Google Play services' tasks (not served here): a task that has completed, with
// or without success.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /** The task has completed, so the listener is called at once. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Play services posts this call to the main thread instead.
        listener.onComplete(this);
        return this;
    }
}
