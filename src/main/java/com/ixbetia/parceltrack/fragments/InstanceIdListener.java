/*
 * Handles completion of a Firebase instance ID request. A failed task is logged as a warning under
 * tag "Push" together with its exception. On success, the token is read from a non-null result.
 * One shared instance is kept in the static field.
 */
package com.ixbetia.parceltrack.fragments;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

public final class InstanceIdListener<TResult> implements OnCompleteListener<InstanceIdResult> {
    @Override
    public final void onComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            Log.w("Push", "getInstanceId failed", task.getException());
        } else {
            InstanceIdResult result = task.getResult();
            if (result != null) {
                result.getToken();
            }
        }
    }

    public InstanceIdListener() {
    }

    static {
        instance = new InstanceIdListener<>();
    }

    public static final InstanceIdListener<?> instance;
}
