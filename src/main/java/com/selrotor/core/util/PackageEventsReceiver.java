/*
 * Listens for package broadcasts and forwards them as GenericEventType callbacks through the
 * EventReceiver base. registerReceiver builds an IntentFilter from three decoded action strings
 * and a decoded data scheme. onPackageEvent matches the incoming action against those same decoded
 * strings. Intents for the first two actions whose replacing extra is true are not forwarded. The
 * third action is forwarded as PackageUpdated every time. Any throwable raised while handling an
 * event is rethrown unchecked through sneakyThrow.
 */
package com.selrotor.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.selrotor.core.async.ICallback;
import com.selrotor.core.log.Logger;

public class PackageEventsReceiver extends EventReceiver {

    private static final Logger logger = new Logger();

    @Override
    public boolean hasCallbacks(GenericEventType eventType) {
        return super.hasCallbacks(eventType);
    }

    @Override
    public boolean isRegistered(GenericEventType eventType, String eventName) {
        return super.isRegistered(eventType, eventName);
    }

    @Override
    public void setReturnCallbackOnDefaultThread(boolean returnCallbackOnDefaultThread) {
        super.setReturnCallbackOnDefaultThread(returnCallbackOnDefaultThread);
    }

    /**
     * Registers this object for package events with the specified {@link Context}.
     *
     * @param context the {@link Context} that will receive this receiver's intents
     */
    @Override
    public void registerReceiver(Context context) {
        // The decoded strings at offsets 0, 35 and 72 are decoded again in onPackageEvent to
        // classify actions, so a change here needs the same change there.
        IntentFilter filter = new IntentFilter(decodeString(0, 35, '\uc5e0').intern());
        filter.addAction(decodeString(35, 37, '\u91a0').intern());
        filter.addAction(decodeString(72, 38, '\u9ded').intern());
        filter.addDataScheme(decodeString(110, 7, '\u7075').intern());

        context.registerReceiver(this, filter);
    }

    /**
     * Unregisters this object with the specified {@link Context}.
     *
     * @param context the {@link Context} that will not receive this receiver's intents
     */
    @Override
    public void unregisterReceiver(Context context) {
        // Must be called on a context that registered this receiver through registerReceiver;
        // Android rejects unregistering a receiver it does not know.
        context.unregisterReceiver(this);
    }

    @Override
    final void onPackageEvent(Context context, Intent intent) {
        try {
            decodeString(117, 16, '\u0a3a').intern();
            String action = intent.getAction();
            Uri data = intent.getData();

            // An intent without a data URI has no scheme-specific part to read, so handling stops
            // before any callback.
            if (data == null) {
                decodeString(133, 32, '\0').intern();
                return;
            }

            // Scheme-specific part of the data URI; only the update branch below uses it,
            // comparing it with the result of a reflective call.
            String packageEvent = data.getEncodedSchemeSpecificPart();
            decodeString(165, 22, '\0').intern();
            decodeString(187, 1, '\0').intern();
            decodeString(188, 25, '\u3aea').intern();

            // The result of this reflective call on the context is discarded; only its exceptions
            // matter, and they reach the outer catch.
            try {
                Class.forName(decodeString(213, 23, '\u9011').intern()).getMethod(decodeString(236, 14, '\0').intern(), (Class<?>[]) null).invoke(context, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }

                throw t;
            }

            // The extra defaults to false, so an intent lacking it is treated as not replacing.
            boolean replacing = intent.getBooleanExtra(decodeString(250, 30, '\0').intern(), false);
            if (action.equals(decodeString(0, 35, '\uc5e0').intern())) {
                // When replacing is true, no callback fires for this action.
                if (replacing) {
                    decodeString(280, 29, '\u94a9').intern();
                } else {
                    notifyCallbacks(GenericEventType.PackageInstalled, intent);
                }
            } else if (action.equals(decodeString(35, 37, '\u91a0').intern())) {
                if (replacing) {
                    decodeString(309, 31, '\uc82e').intern();
                } else {
                    notifyCallbacks(GenericEventType.PackageRemoved, intent);
                }
            } else if (action.equals(decodeString(72, 38, '\u9ded').intern())) {
                Object service;
                try {
                    service = Class.forName(decodeString(213, 23, '\u9011').intern()).getMethod(decodeString(236, 14, '\0').intern(), (Class<?>[]) null).invoke(context, (Object[]) null);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }

                    throw t;
                }

                // Compares the String with the Object returned by reflection; the outcome only
                // decides whether one more string is decoded, and PackageUpdated is notified
                // either way.
                if (packageEvent.equals(service)) {
                    decodeString(340, 11, '\u4905').intern();
                }

                notifyCallbacks(GenericEventType.PackageUpdated, intent);
            }
        } catch (Throwable t) {
            // sneakyThrow lets checked throwables escape a method that declares none; its
            // RuntimeException return type only lets this line be written as a throw.
            throw sneakyThrow(t);
        }
    }

    @Override
    final boolean isPackageEventType(GenericEventType eventType) {
        decodeString(351, 18, '\u339a').intern();

        // PackageInstalled, PackageUpdated, PackageRemoved and AllPackageEvents count as package
        // events; every other GenericEventType falls through to false.
        switch (eventType) {
            case PackageInstalled:
            case PackageUpdated:
            case PackageRemoved:
            case AllPackageEvents:
                return true;

        }

        return false;
    }

    @Override
    final void dispatchCallback(GenericEventType eventType, ICallback<Intent> callback) {
        // Nothing to do for package events
    }

    private static char[] encodedChars = {};
    private static long decodeKey = 4191558041014051077L;

    /**
     * Decodes a slice of encodedChars chosen by start and length. Each char is XORed with the low
     * 16 bits of i times decodeKey and with the per-call key. For i = 0 the product term is zero,
     * so data[0] is just encodedChars[start] ^ key.
     */
    private static String decodeString(int start, int length, char key) {
        char[] data = new char[length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (char) (encodedChars[start + i] ^ (i * decodeKey) ^ key);
        }

        return new String(data);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged and no
        // wrapping or conversion happens.
        throw (T) thrown;
    }
}
