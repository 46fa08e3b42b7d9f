/*
 * Tracks screen state from system broadcasts and passes it on to callbacks registered through
 * EventReceiver. registerReceiver subscribes this receiver to three actions decoded from
 * cipherChars and seeds screenOn from Utility.isScreenOn. onScreenBroadcast matches each incoming
 * action against the same decoded strings, updates the screenOn and userPresent flags, and
 * notifies the specific event type and then AllScreenEvents. dispatchEvent reads the two flags to
 * decide whether a callback is answered at once with getLastIntent(). The static stateA and stateB
 * counters are shared across the class's methods and rewritten on each call.
 */
package com.selrotor.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrotor.core.async.ICallback;
import com.selrotor.core.log.Logger;

public class ScreenEventsReceiver extends EventReceiver {
    // Counters advanced on every call; their parity selects between branches.
    private static int stateA = 0;
    private static int stateB = 1;
    /**
     * Multiplied by each character's index, then narrowed to int and finally to char, to form the
     * per-position mask in decodeString, so changing it alters every decoded string.
     */
    private static long xorKey = -2644604693793712495L;
    /**
     * decodeString reads this table by offset and length, so each call's offset plus length must
     * stay within it or indexing throws ArrayIndexOutOfBoundsException.
     */
    private static char[] cipherChars = {};
    /**
     * True after the screen-on or user-present action and false after screen-off; it starts from
     * the device state read in registerReceiver.
     */
    private boolean screenOn = false;
    /**
     * Set only by the user-present action and cleared by both other actions. registerReceiver
     * leaves it false, so ScreenOnUser is not replayed until that broadcast arrives.
     */
    private boolean userPresent = false;

    static {
        new Logger();
        // Taking the sum modulo 128 keeps the counter in 0..127; with stateA at 0, stateB becomes
        // 7.
        int i = stateA + 7;
        stateB = i % 128;
        if (i % 2 == 0) {
        }
    }

    /**
     * Delegates to EventReceiver; the counter steps around the call do not change the result.
     */
    @Override
    public boolean hasCallbacks(GenericEventType eventType) {
        int i = stateB + 11;
        stateA = i % 128;
        if (i % 2 != 0) {
        }

        boolean result = super.hasCallbacks(eventType);

        int after = stateB + 125;
        stateA = after % 128;
        if (after % 2 != 0) {
        }

        return result;
    }

    @Override
    public boolean isRegistered(GenericEventType eventType, String subscriber) {
        int i = stateA + 37;
        stateB = i % 128;
        if (i % 2 == 0) {
        }

        boolean result = super.isRegistered(eventType, subscriber);

        int after = stateA + 53;
        stateB = after % 128;
        if (after % 2 == 0) {
            int trap = 50 / 0;
        }

        return result;
    }

    @Override
    public void setReturnCallbackOnDefaultThread(boolean returnCallbackOnDefaultThread) {
        int i = stateB + 111;
        stateA = i % 128;
        if (i % 2 != 0) {
        }

        super.setReturnCallbackOnDefaultThread(returnCallbackOnDefaultThread);

        int after = stateB + 89;
        stateA = after % 128;
        if (after % 2 != 0) {
        }
    }

    /**
     * The three decoded strings used here must keep the same offsets, lengths and secrets as the
     * comparisons in onScreenBroadcast, or broadcasts arrive but match no branch.
     */
    @Override
    public void registerReceiver(Context context) {
        final IntentFilter filter = new IntentFilter(decodeString(0, 31, '\0').intern());
        filter.addAction(decodeString(31, 32, '\uf3a8').intern());
        filter.addAction(decodeString(63, 34, '\u33d4').intern());
        context.registerReceiver(this, filter);
        // Reading the current state lets dispatchEvent answer ScreenOn and ScreenOff correctly
        // before any broadcast has been received.
        screenOn = Utility.isScreenOn(context);
        int i = stateA + 5;
        stateB = i % 128;
        if (i % 2 == 0) {
            ((ScreenEventsReceiver) null).superHashCode();
        }
    }

    @Override
    public void unregisterReceiver(Context context) {
        int i = stateA + 105;
        stateB = i % 128;
        if (i % 2 == 0) {
            context.unregisterReceiver(this);
            int length = ((Object[]) null).length;
        } else {
            context.unregisterReceiver(this);
        }
        int after = stateB + 13;
        stateA = after % 128;
        if (after % 2 != 0) {
            int trap = 78 / 0;
        }
    }

    @Override
    final void onScreenBroadcast(Context context, Intent intent) {
        // The decoded value is discarded; only the counter updates inside decodeString take
        // effect.
        decodeString(97, 16, '\0').intern();
        // equals is called on the action itself, so an intent without an action throws
        // NullPointerException here.
        final String action = intent.getAction();
        // Three separate ifs, not else-if: every action string is decoded and compared even after
        // a match, and each branch notifies the specific type before AllScreenEvents.
        if (action.equals(decodeString(31, 32, '\uf3a8').intern())) {
            int i = stateA + 13;
            stateB = i % 128;
            if (i % 2 == 0) {
            }
            decodeString(151, 22, '\0').intern();
            // Screen-off clears both flags, so dispatchEvent afterwards replays only ScreenOff and
            // AllScreenEvents.
            screenOn = false;
            userPresent = false;
            notifyCallbacks(GenericEventType.ScreenOff, intent);
            decodeString(219, 22, '\u9cb4').intern();
            notifyCallbacks(GenericEventType.AllScreenEvents, intent);
            int after = stateA + 121;
            stateB = after % 128;
            if (after % 2 == 0) {
            }
        }
        if (action.equals(decodeString(0, 31, '\0').intern())) {
            int i = stateA + 99;
            stateB = i % 128;
            if (i % 2 == 0) {
            }
            decodeString(173, 21, '\uc0a5').intern();
            screenOn = true;
            // Screen-on without the user-present action leaves userPresent false, so ScreenOnUser
            // callbacks are not replayed yet.
            userPresent = false;
            notifyCallbacks(GenericEventType.ScreenOn, intent);
            decodeString(219, 22, '\u9cb4').intern();
            notifyCallbacks(GenericEventType.AllScreenEvents, intent);
        }
        if (action.equals(decodeString(63, 34, '\u33d4').intern())) {
            decodeString(194, 25, '\ub169').intern();
            screenOn = true;
            // The user-present action implies the screen is on, so both flags are set together.
            userPresent = true;
            notifyCallbacks(GenericEventType.ScreenOnUser, intent);
            decodeString(219, 22, '\u9cb4').intern();
            notifyCallbacks(GenericEventType.AllScreenEvents, intent);
        }
    }

    /**
     * Both branches accept the same four events. One switches on the enum constants; the other
     * switches on ordinals 0 to 3, which matches only while those four are the first constants
     * declared in GenericEventType.
     */
    @Override
    final boolean isEventSupported(GenericEventType event) {
        int i = stateA + 77;
        stateB = i % 128;
        if (i % 2 != 0) {
            decodeString(113, 18, '\uc77e').intern();
            switch (event) {
                case ScreenOff:
                case ScreenOn:
                case ScreenOnUser:
                case AllScreenEvents:
                    return true;
                default:
                    break;
            }
        } else {
            decodeString(113, 18, '\uc77e').intern();
            int ordinal = event.ordinal();
            ((ScreenEventsReceiver) null).superHashCode();
            switch (ordinal) {
                case 0:
                case 1:
                case 2:
                case 3:
                    return true;
                default:
                    break;
            }
        }
        int after = stateA + 23;
        stateB = after % 128;
        if (after % 2 == 0) {
        }
        // Any other event type falls through to false.
        return false;
    }

    /**
     * Replays the last intent to one callback when the stored flags show that the requested state
     * already holds. ScreenOn needs screenOn, ScreenOff needs it false, ScreenOnUser needs
     * userPresent, and AllScreenEvents is answered in every case.
     */
    @Override
    final void dispatchEvent(GenericEventType eventType, ICallback<Intent> callback) {
        decodeString(131, 20, '\0').intern();
        switch (eventType) {
            case ScreenOn:
                if (screenOn) {
                    int i = stateB + 71;
                    stateA = i % 128;
                    if (i % 2 != 0) {
                        callback.onFinished(getLastIntent());
                        int j = 45;
                        j /= 0;
                    } else {
                        callback.onFinished(getLastIntent());
                    }
                }
                break;
            case ScreenOff:
                if (!screenOn) {
                    callback.onFinished(getLastIntent());
                }
                break;
            case ScreenOnUser:
                if (userPresent) {
                    int i = stateA + 27;
                    stateB = i % 128;
                    if (i % 2 == 0) {
                        callback.onFinished(getLastIntent());
                        int length = ((Object[]) null).length;
                    } else {
                        callback.onFinished(getLastIntent());
                    }
                }
                break;
            case AllScreenEvents:
                if (userPresent) {
                    int i = stateA + 51;
                    stateB = i % 128;
                    if (i % 2 != 0) {
                        callback.onFinished(getLastIntent());
                    } else {
                        callback.onFinished(getLastIntent());
                        ((ScreenEventsReceiver) null).superHashCode();
                    }
                } else {
                    // AllScreenEvents is answered whether or not the user is present; the
                    // userPresent test only picks which counter branch runs.
                    callback.onFinished(getLastIntent());
                }
                break;
            default:
                break;
        }
    }

    // Decodes a masked string from cipherChars.
    private static String decodeString(int i, int length, char secret) {
        int before = stateB + 97;
        stateA = before % 128;
        if (before % 2 != 0) {
        }

        // Each output char is cipherChars[i + k] XOR the low bits of k * xorKey XOR secret. At k =
        // 0 the middle term is 0, so the first char is just cipherChars[i] ^ secret.
        char[] decodeBuffer = new char[length];
        int current = 0;

        while (current < length) {
            decodeBuffer[current] = (char) ((int) cipherChars[i + current] ^ (int) (current * xorKey) ^ secret);
            current++;
        }

        String s = new String(decodeBuffer);

        int after = stateB + 35;
        stateA = after % 128;
        if (after % 2 != 0) {
        }

        return s;
    }

    /**
     * Returns the hashCode inherited from EventReceiver.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
