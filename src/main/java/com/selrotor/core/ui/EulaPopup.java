/*
 * A popup bound to an Activity, whose show hands a Boolean outcome to a callback.
 */
package com.selrotor.core.ui;

import android.app.Activity;

import com.selrotor.core.async.ICallback;

public interface EulaPopup {

   public void setActivity(Activity activity);

    public void show(ICallback<Boolean> callback);

}
