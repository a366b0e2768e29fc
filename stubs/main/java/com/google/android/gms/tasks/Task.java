/*
 * Stand-in for the Play services Task that Firebase Remote Config hands back (not served here):
 * a task that is already complete.
 */
package com.google.android.gms.tasks;

public class Task<T> {

    private final boolean mSuccessful;
    private final T mResult;

    private Task(boolean successful, T result) {
        mSuccessful = successful;
        mResult = result;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(true, result);
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public T getResult() {
        return mResult;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
