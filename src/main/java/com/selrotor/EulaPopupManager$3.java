/*
 * Shows a EulaPopup on the next activity that resumes, and only on that one. On resume it asks
 * EulaPopupManager.getPopupState whether the popup can appear. Unless the answer is CANT_PRESENT,
 * it attaches the activity to the popup and passes the popup and callback to access$1700. It then
 * unregisters itself on API 14 and later.
 */
package com.selrotor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.selrotor.core.async.SuccessCallback;
import com.selrotor.core.ui.EulaPopup;

final class EulaPopupManager$3 implements Application.ActivityLifecycleCallbacks
{
    private EulaPopup popup;
    private boolean forceShow;
    private SuccessCallback callback;
    /**
     * Used only to reach the Application for unregistering.
     */
    private Context context;

    EulaPopupManager$3(EulaPopup eulaPopup, boolean forceShow, SuccessCallback callback, Context context) {
        this.popup = eulaPopup;
        this.forceShow = forceShow;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if (!EulaPopupManager.getPopupState(activity, this.popup, this.forceShow).equals(EulaPopupManager.PopupState.CANT_PRESENT)) {
            this.popup.setActivity(activity);
            EulaPopupManager.access$1700(activity, this.popup, this.callback);
        }
        // Lifecycle callbacks exist only from API 14, so unregistering happens only there.
        if (Build.VERSION.SDK_INT >= 14) {
            ((Application) this.context.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Every other lifecycle event is ignored.
     */
    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
