/*
 * Tracks whether the device is on WiFi, on mobile data or offline, and forwards those changes to
 * callbacks kept by the EventReceiver base. The constructor seeds two atomic flags from the active
 * network's NetworkInfo text. Each broadcast whose action matches the registered filter is parsed
 * through handleNetworkState and parseEventType, then notifies the matching event and
 * AllNetworkEvents. dispatchToCallback reads the same flags to decide whether a callback gets the
 * current intent, and a third flag keeps registerReceiver and unregisterReceiver from repeating a
 * system registration.
 */
package com.selrotor.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.ICallback;
import com.selrotor.core.log.Logger;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkEventsReceiver extends EventReceiver
{
    /**
     * Runs once when the class loads, before any constructor.
     */
    static
    {
        // the instance is not kept
        new Logger();
    }

    /**
     * After handleNetworkState at most one of these two flags is true; both false means
     * NotConnected, which is also the starting state.
     */
    private AtomicBoolean wifiConnected = new AtomicBoolean(false);
    private AtomicBoolean mobileConnected = new AtomicBoolean(false);
    /**
     * True only between a registerReceiver call that did not throw and the next
     * unregisterReceiver.
     */
    private AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    /**
     * Initializes a new instance of the NetworkEventsReceiver class.
     */
    public NetworkEventsReceiver(Context context)
    {
        super();

        try
        {
            decodeString(0, 22, '\0').intern();
            decodeString(22, 1, '\uaf72').intern();

            // initialize the connection flags from the currently active network; the service is looked up reflectively
            String serviceName = decodeString(23, 12, '\u5d38').intern();
            Object service;
            // Reflective invoke wraps a failure of the called method in its own exception, so
            // rethrowing the cause surfaces the real error; with no cause the original throwable
            // is rethrown.
            try
            {
                service = Class.forName(decodeString(35, 23, '\0').intern())
                        .getMethod(decodeString(58, 16, '\0').intern(), String.class)
                        .invoke(context, serviceName);
            }
            catch (Throwable e)
            {
                Throwable cause = e.getCause();
                if (cause != null)
                {
                    throw cause;
                }
                throw e;
            }
            // The cast requires the looked-up service to be a ConnectivityManager, otherwise a
            // ClassCastException reaches the outer catch; with no active network the flags stay
            // false.
            NetworkInfo activeNetwork = ((ConnectivityManager) service).getActiveNetworkInfo();
            if (activeNetwork != null)
            {
                // The NetworkInfo text description goes through the same parser that handles the
                // broadcast extra.
                handleNetworkState(activeNetwork.toString());
            }
        }
        catch (Throwable t)
        {
            // Rethrows the throwable unchanged so the constructor need not declare checked
            // exceptions; the throw keyword tells the compiler this path ends.
            throw sneakyThrow(t);
        }
    }

    @Override
    final boolean isSupportedEvent(GenericEventType event)
    {
        // Only the four network events are accepted; every other event type yields false.
        switch (event)
        {
            case ConnectedByWiFi:
            case ConnectedByMobile:
            case NotConnected:
            case AllNetworkEvents:
                return true;

            default:
            {
                return false;
            }
        }
    }

    /**
     * Registers the receiver to the given context
     *
     * @param ctx The context on which to register to receive system events
     */
    @Override
    public void registerReceiver(Context ctx)
    {
        // A second registration is skipped so the receiver is never registered twice with the
        // system.
        if (receiverRegistered.get())
        {
            decodeString(0, 22, '\0').intern();
            decodeString(159, 41, '\uc44c').intern();
            return;
        }
        decodeString(0, 22, '\0').intern();
        decodeString(74, 30, '\0').intern();

        try
        {
            // The flag is set before registering and cleared in the catch, so a failed
            // registration leaves it false and a later call can retry.
            receiverRegistered.set(true);
            ctx.registerReceiver(this, new IntentFilter(decodeString(104, 36, '\u76fa').intern()));
        }
        catch (Throwable e)
        {
            decodeString(0, 22, '\0').intern();
            decodeString(140, 19, '\0').intern();
            CaughtExceptionManager.handleException(e);

            receiverRegistered.set(false);
        }
    }

    /**
     * Unregisters the receiver from the given context. The context can be the same as the one that was used for
     * registration or any other context.
     *
     * @param ctx The context on which to stop receiving system events
     */
    @Override
    public void unregisterReceiver(Context ctx)
    {
        if (!receiverRegistered.get())
        {
            return;
        }

        decodeString(0, 22, '\0').intern();
        decodeString(200, 21, '\0').intern();

        try
        {
            ctx.unregisterReceiver(this);
        }
        catch (Throwable e)
        {
            decodeString(0, 22, '\0').intern();
            decodeString(200, 21, '\0').intern();
            CaughtExceptionManager.handleException(e);
        }
        finally
        {
            // Runs even when unregistering throws, so a later registerReceiver is never blocked by
            // a stale flag.
            receiverRegistered.set(false);
        }
    }

    /**
     * This override and the next two only delegate to EventReceiver unchanged.
     */
    @Override
    public boolean isRegistered(GenericEventType event, String packageName)
    {
        return super.isRegistered(event, packageName);
    }

    @Override
    public boolean hasCallbacks(GenericEventType event)
    {
        return super.hasCallbacks(event);
    }

    @Override
    public void setReturnCallbackOnDefaultThread(boolean returnCallbackOnDefaultThread)
    {
        super.setReturnCallbackOnDefaultThread(returnCallbackOnDefaultThread);
    }

    @Override
    final void onBroadcastReceived(Context context, Intent intent)
    {
        decodeString(0, 22, '\0').intern();
        decodeString(221, 17, '\u010c').intern();

        try
        {
            // Compares against the same action string used for the filter in registerReceiver; any
            // other action is ignored.
            if (!intent.getAction().equals(decodeString(104, 36, '\u76fa').intern()))
            {
                return;
            }

            // A missing extras bundle or key makes this line throw, and the catch below hands that
            // to CaughtExceptionManager.
            final String currentState = intent.getExtras().get(decodeString(238, 11, '\u681d').intern()).toString();
            if (currentState == null)
            {
                decodeString(0, 22, '\0').intern();
                decodeString(249, 61, '\0').intern();
                return;
            }

            handleNetworkState(currentState);

            // If the state text could not be parsed, the flags keep their previous values, so the
            // previous state is notified again; for example, while on WiFi an unparseable state
            // re-fires ConnectedByWiFi.
            if (mobileConnected.get())
            {
                decodeString(0, 22, '\0').intern();
                decodeString(758, 31, '\0').intern();
                wifiConnected.set(false);
                mobileConnected.set(true);

                notifyCallbacks(GenericEventType.ConnectedByMobile, intent);
                notifyCallbacks(GenericEventType.AllNetworkEvents, intent);

                return;
            }

            if (wifiConnected.get())
            {
                decodeString(0, 22, '\0').intern();
                decodeString(729, 29, '\0').intern();
                wifiConnected.set(true);
                mobileConnected.set(false);

                notifyCallbacks(GenericEventType.ConnectedByWiFi, intent);
                notifyCallbacks(GenericEventType.AllNetworkEvents, intent);

                return;
            }

            // Reached only when neither flag is set, which is reported as NotConnected.
            decodeString(0, 22, '\0').intern();
            decodeString(789, 26, '\0').intern();
            wifiConnected.set(false);
            mobileConnected.set(false);

            notifyCallbacks(GenericEventType.NotConnected, intent);
            notifyCallbacks(GenericEventType.AllNetworkEvents, intent);
        }
        catch (Throwable e)
        {
            decodeString(0, 22, '\0').intern();
            decodeString(221, 17, '\u010c').intern();
            CaughtExceptionManager.handleException(e);
        }
    }

    /**
     * Sets the {@link #wifiConnected} and {@link #mobileConnected} values, based on the given
     * current state of the network.
     *
     * @param currentState A string representing the connectivity state, as reported by the device system
     */
    private void handleNetworkState(String currentState)
    {
        GenericEventType type = parseEventType(currentState);
        // A null type leaves both flags untouched.
        if (type == null)
        {
            decodeString(0, 22, '\0').intern();
            decodeString(310, 60, '\0').intern();
            return;
        }

        // parseEventType only returns these three types or null, so no default branch is reached.
        switch (type)
        {
            case ConnectedByMobile:
            {
                mobileConnected.set(true);
                wifiConnected.set(false);

                break;
            }

            case ConnectedByWiFi:
            {
                mobileConnected.set(false);
                wifiConnected.set(true);

                break;
            }

            case NotConnected:
            {
                mobileConnected.set(false);
                wifiConnected.set(false);

                break;
            }
        }
    }

    /**
     * Parses the current state of the network to the generic network state type.
     *
     * @param currentState A string representing the connectivity state, as reported by the device system.
     * @return The generic network state, corresponding to the current state as parsed by this method.
     */
    private static GenericEventType parseEventType(String currentState)
    {
        decodeString(0, 22, '\0').intern();
        decodeString(370, 33, '\0').intern();

        // Locale.US keeps lowercasing independent of the device language.
        final String lowerCaseState = currentState.toLowerCase(Locale.US);
        // If the first marker is absent, the state is NotConnected only when the second marker
        // appears, and otherwise unknown (null). If the first marker is present, the
        // four-character marker selects WiFi, and any other connected state is treated as mobile.
        if (!lowerCaseState.contains(decodeString(403, 19, '\0').intern()))
        {
            if (lowerCaseState.contains(decodeString(612, 25, '\u5792').intern()))
            {
                decodeString(637, 60, '\udb95').intern();
                return GenericEventType.NotConnected;
            }

            // too bad - our knowledge ends here
            return null;
        }

        decodeString(422, 56, '\uae08').intern();
        if (lowerCaseState.contains(decodeString(478, 4, '\u3343').intern()))
        {
            decodeString(482, 64, '\0').intern();
            return GenericEventType.ConnectedByWiFi;
        }

        decodeString(546, 66, '\0').intern();
        return GenericEventType.ConnectedByMobile;
    }

    // Delivers the current intent to the callback when the current connection state matches the event
    @Override
    final void dispatchToCallback(GenericEventType event, ICallback<Intent> callback)
    {
        decodeString(0, 22, '\0').intern();
        decodeString(697, 32, '\ucf4f').intern();
        event.toString();

        switch (event)
        {
            case ConnectedByMobile:
            {
                if (mobileConnected.get())
                {
                    callback.onFinished(getCurrentIntent());
                }

                return;
            }

            case ConnectedByWiFi:
            {
                if (wifiConnected.get())
                {
                    callback.onFinished(getCurrentIntent());
                }

                return;
            }

            case NotConnected:
            {
                if (!mobileConnected.get())
                {
                    if (!wifiConnected.get())
                    {
                        callback.onFinished(getCurrentIntent());
                    }

                    return;
                }

                return;
            }

            case AllNetworkEvents:
            {
                // Both branches deliver the intent, so this event does not depend on either flag.
                if (!wifiConnected.get())
                {
                    mobileConnected.get();
                    callback.onFinished(getCurrentIntent());

                    return;
                }

                callback.onFinished(getCurrentIntent());
                return;
            }
        }
    }

    /**
     * decodeString reads length consecutive entries from this table starting at offset.
     */
    private static char[] decodeTable = new char[]{};
    private static long decodeKey = -7437339692062072037L;

    // Decodes an obfuscated string from the shared table; many call sites build texts whose results are discarded
    private static String decodeString(int offset, int length, char st)
    {
        // Each output character is the table character XOR (i times decodeKey) XOR st, with the
        // char cast keeping the low 16 bits. At i = 0 the key term is zero, so the first character
        // is just the table value XOR st, and an st of '\0' leaves only the key term.
        char[] arr = new char[length];
        for (int i = 0; i < length; i++)
        {
            char dc = decodeTable[offset + i];
            dc = (char) (dc ^ i * decodeKey ^ st);
            arr[i] = dc;
        }
        return new String(arr);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged, and
        // the RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
