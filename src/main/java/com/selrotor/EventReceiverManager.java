/*
 * Holds one shared instance that owns a screen, a network and a package events receiver, registers
 * all three against a ContextWrapper and routes callback registrations to whichever receiver
 * covers the given GenericEventType. registerReceivers must succeed before registerCallback or
 * unregisterCallback, because both read the registered flag and throw IllegalAccessException while
 * it is false. Throwables raised while registering or unregistering receivers go to
 * CaughtExceptionManager instead of propagating. Message strings are rebuilt at run time by
 * decodeString from the encodedStrings table, which also steps two shared sequence counters.
 */
package com.selrotor;

import android.content.ContextWrapper;
import android.content.Intent;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.async.ICallback;
import com.selnofen.core.log.Logger;
import com.selnofen.core.util.GenericEventType;
import com.selnofen.core.util.NetworkEventsReceiver;
import com.selnofen.core.util.PackageEventsReceiver;
import com.selnofen.core.util.ScreenEventsReceiver;

final class EventReceiverManager {

    static {
        // Runs once when the class loads; the Logger instance is not stored anywhere.
        new Logger();
    }

    private ScreenEventsReceiver screenReceiver;
    private NetworkEventsReceiver networkReceiver;
    private PackageEventsReceiver packageReceiver;

    /**
     * Becomes true only after all three receivers register without throwing; unregisterReceivers
     * clears it first, so callback calls are rejected from then on even if unregistering later
     * throws.
     */
    private boolean registered = false;

    private EventReceiverManager() {
    }

    /**
     * Returns the one instance built during class loading; the private constructor prevents any
     * other.
     */
    static EventReceiverManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates and registers the receivers in the order screen, network, package. If any step
     * throws, the Throwable goes to CaughtExceptionManager, registered stays false, and receivers
     * registered before the failure are not unregistered here.
     */
    void registerReceivers(ContextWrapper contextWrapper) {
        decodeString((short) -encodedStrings[246], (byte) (encodedStrings[114] + 1), (byte) encodedStrings[15]);
        try {
            screenReceiver = new ScreenEventsReceiver();
            screenReceiver.registerReceiver(contextWrapper);

            networkReceiver = new NetworkEventsReceiver();
            networkReceiver.registerReceiver(contextWrapper);

            packageReceiver = new PackageEventsReceiver();
            packageReceiver.registerReceiver(contextWrapper);

            registered = true;
        } catch (Throwable exCpt) {
            CaughtExceptionManager.handleException(exCpt);
            decodeString((short) encodedStrings[64], (byte) -encodedStrings[7], (byte) encodedStrings[15]);
        }
    }

    /**
     * A Throwable from one receiver stops the remaining ones and is handed to
     * CaughtExceptionManager; this includes one from a receiver field that registerReceivers never
     * set.
     */
    void unregisterReceivers(ContextWrapper contextWrapper) {
        try {
            registered=false;
            screenReceiver.unregisterReceiver(contextWrapper);
            networkReceiver.unregisterReceiver(contextWrapper);
            packageReceiver.unregisterReceiver(contextWrapper);
        } catch (Throwable exCpt) {
            CaughtExceptionManager.handleException(exCpt);
            decodeString((short) 170, (byte) encodedStrings[28], (byte) encodedStrings[15]);
        }
    }

    /**
     * After the registered check, forwards event type, filter and callback to the receiver for
     * that group: four screen types, four network types or four package types. A type in none of
     * these groups falls through the switch and nothing is registered.
     */
    void registerCallback(GenericEventType eventType, String intentFilter, ICallback<Intent> callback) throws IllegalAccessException {

        decodeString((short) 113, (byte) 24, (byte) -encodedStrings[7]);
        // The ternary maps the flag to a case label: 24 when registered, which just breaks, and 49
        // otherwise, which reaches the throwing default.
        switch (!registered ? 49 : 24) {
            case 24:
                break;
            default:
                throw new IllegalAccessException(decodeString((short) (codeOffset | 80), (byte) encodedStrings[64], (byte) (encodedStrings[64] | 33)));
        }
        decodeString((short) (codeOffset + 3), (byte) (encodedStrings[5] - 1), (byte) -encodedStrings[7]);
        switch (eventType) {
            case ScreenOff:
            case ScreenOn:
            case ScreenOnUser:
            case AllScreenEvents:
                screenReceiver.registerCallback(eventType, intentFilter, callback);
                break;

            case ConnectedByWiFi:
            case ConnectedByMobile:
            case NotConnected:
            case AllNetworkEvents:
                networkReceiver.registerCallback(eventType, intentFilter, callback);
                break;

            case PackageInstalled:
            case PackageRemoved:
            case PackageUpdated:
            case AllPackageEvents:
                packageReceiver.registerCallback(eventType, intentFilter, callback);

        }

    }

    /**
     * Mirrors registerCallback: rejects the call while unregistered, then removes the callback for
     * this type and filter from the receiver that handles its group.
     */
    void unregisterCallback(GenericEventType eventType, String intentFilter) throws IllegalAccessException {
        decodeString((short) encodedStrings[59], (byte) -encodedStrings[248], (byte) encodedStrings[64]);
        switch (!registered ? 32 : 56) {
            case 56:
                break;
            default:
                // Steps seqHigh to seqLow plus 99 modulo 128 before throwing, e.g. seqLow 1 gives
                // seqHigh 100; both parity branches throw the same exception, so only the counter
                // differs.
                int current = seqLow;
                int next = current + 99;
                seqHigh = (next % 128);
                switch ((next % 2 != 0 ? 1 : 0)) {
                    case 0:
                        throw new IllegalAccessException(decodeString((short) (codeOffset | 80), (byte) encodedStrings[64], (byte) (encodedStrings[64] | 33)));
                    default:
                        throw new IllegalAccessException(decodeString((short) (codeOffset | 80), (byte) encodedStrings[64], (byte) (encodedStrings[64] | 33)));
                }

        }
        short offset = (short) encodedStrings[34];
        decodeString(offset, (byte) (offset & 63), (byte) encodedStrings[64]);
        switch (eventType) {
            case ScreenOff:
            case ScreenOn:
            case ScreenOnUser:
            case AllScreenEvents:
                screenReceiver.unregisterCallback(eventType, intentFilter);
                break;

            case ConnectedByWiFi:
            case ConnectedByMobile:
            case NotConnected:
            case AllNetworkEvents:
                networkReceiver.unregisterCallback(eventType, intentFilter);
                break;

            case PackageInstalled:
            case PackageRemoved:
            case PackageUpdated:
            case AllPackageEvents:
                packageReceiver.unregisterCallback(eventType, intentFilter);

        }

    }

    private static final EventReceiverManager INSTANCE = new EventReceiverManager();

    /**
     * Key table for decodeString, which reads consecutive bytes starting at its first argument
     * plus 4; several entries also serve directly as small numeric arguments.
     */
    private static final byte encodedStrings[] = {91, 117, -86, 52, -2, 18, -18, -3, 75, -2, 8, -14, -57, -14, -1, 2, -4, 81, -88, 14, 2, -10, 77, -85, 1, -8, 88, -85, 4, 78, -84, -2, 4, -2, 79, -38, -50, 16, -10, -7, 83, -83, 12, 1, -3, -5, -14, 16, -14, -2, 6, -5, 12, -3, -3, -11, -2, 14, -14, 46, -31, -12, -1, 9, 0, -3, -9, 66, -2, 8, -14, 12, -6, -79, 82, -6, -79, -2, 18, -18, -3, 75, -2, 6, -5, 12, -3, -3, -11, -2, 14, -14, 46, -31, -12, -1, 9, 0, -3, -9, 66, -2, 8, -14, 12, -88, 13, -12, 11, 71, -85, -6, 8, 10, 42, 20, -79, 12, -3, -3, -11, -2, 14, -14, 46, -31, -12, -1, 9, 0, -3, -9, 66, -2, 8, -14, 12, -6, -79, 82, -6, -79, 12, -3, -3, -11, -2, 14, -14, 46, -31, -12, -1, 9, 0, -3, -9, 66, -2, 8, -14, 12, -88, 13, -12, 11, 71, -85, -6, 8, 10, 42, 20, -79, -2, 4, -2, 71, -2, 8, -14, -57, -14, -1, 2, -4, 81, -88, 14, 2, -10, 77, -85, 1, -8, 88, -85, 4, 78, -84, -2, 4, -2, 79, -38, -50, 16, -10, -7, 83, -83, 12, 1, -3, -5, -14, 16, -14, -2, -21, 2, 68, -8, -77, -2, 18, -18, -3, 75, -2, 1, 6, -78, 7, -16, 11, -8, 10, 67, -84, 10, -8, -7, 8, 7, 67, -73, 6, -22, 16, 68, -67, -4, -1, -10, 77, -68, 1, -12, -1, 6, 0, 67, -71, -4, -10, -2, -2};

    private static int codeOffset =135;

    /**
     * seqHigh and seqLow are updated only modulo 128, so after any step both lie in 0..127.
     */
    private static int seqHigh = 0;

    private static int seqLow = 1;

    // Rebuilds an encoded string; both sequence counters advance once for every character after the first
    private static String decodeString(int codeOffset, byte offset, short keyPosition) {
        // Output has 50 minus offset bytes, so offset must be below 50 for at least one byte to
        // exist. The first byte is 117 minus keyPosition; each later byte subtracts the next key
        // byte and one more from the running value, e.g. keyPosition 0 gives 117 and a key byte of
        // 2 then gives 114.
        int length = 50 - offset;
        byte[] substring = new byte[length];

        int lastIndex = length - 1;
        int keyIdx = codeOffset + 4;

        int counter = 0;
        int seed = 117 - keyPosition;

        for (; ; ) {
            substring[counter] = (byte) seed;
            if (counter == lastIndex) {
                // new String(bytes, 0) puts each byte in the low eight bits of a char with a zero
                // high byte, so every byte becomes one char in 0..255; intern returns the pooled
                // copy.
                return new String(substring, 0).intern();
            }
            counter++;

            byte key = encodedStrings[keyIdx];
            seqLow = (seqHigh + 105) % 128;
            keyIdx++;
            // seed is an int and is narrowed only when stored, so values outside the byte range
            // wrap at that cast.
            seed -= key;
            seed -= (1);
            seqHigh = (seqLow + 95) % 128;
        }
    }
}
