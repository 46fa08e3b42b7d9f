/*
 * Accepts without showing anything: setActivity ignores its argument and show passes true to the
 * callback at once, on the calling thread.
 */
package com.selrotor.core.ui;

import android.app.Activity;

import com.selrotor.core.async.ICallback;

public class EmptyEulaPopup implements EulaPopup {

    @Override
    public void setActivity(Activity activity) {
    }

    @Override
    public void show(ICallback<Boolean> callback) {
        callback.onFinished(true);
    }
}
