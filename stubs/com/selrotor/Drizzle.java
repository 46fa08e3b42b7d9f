// Stand-in for the entry of the decompiled data SDK (src/main/java/com/selrotor, left out of the
// build): its collection server can't be had, so start only logs that it started.
package com.selrotor;

import android.content.Context;
import android.util.Log;

public class Drizzle {

    public static void start(Context context) {
        Log.i("Drizzle", "started for " + context.getPackageName());
    }
}
