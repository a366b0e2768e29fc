/* Stand-in for the Play services listener of a complete Task (not served here). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
