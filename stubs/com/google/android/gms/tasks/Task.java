// Stand-in for Google Play services' Task, which is not served for this build. The served Mixpanel
// library asks FirebaseInstanceId for its token through one when it sets up push.
package com.google.android.gms.tasks;

/**
 * A task that is already complete and successful with its result.
 */
public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    /** The task is complete, so the listener is called at once. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
