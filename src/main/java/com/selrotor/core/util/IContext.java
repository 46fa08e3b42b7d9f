/*
 * Exposes a ContextWrapper, an ActivityManager and a PackageManager through one object.
 */
package com.selrotor.core.util;

import android.app.ActivityManager;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

public interface IContext {
    public ContextWrapper getContext();
    public ActivityManager getActivityManager();
    public PackageManager getPackageManager();
}
