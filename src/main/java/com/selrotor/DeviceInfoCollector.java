/*
 * Builds a map of device and session attributes whose keys and several values are rebuilt at run
 * time from the byte table by decode. A caller first obtains the shared instance, then supplies a
 * context helper, a token and secured preferences, optionally sets the mode, and finally calls
 * collectInfo. The device id and install id are cached in fields after the first lookup, so later
 * collections reuse them. The install id persists in the supplied secured preferences, seeded if
 * needed from a legacy preferences file, and session data comes from SessionStore.
 */
package com.selrotor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.log.Logger;
import com.selnofen.core.security.SecureUtility;
import com.selnofen.core.storage.SecuredPreferences;
import com.selnofen.core.util.ContextHelper;
import com.selnofen.core.util.IContext;
import com.selnofen.core.util.Utility;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

/**
 * Collects device and session attributes into a map.
 */
final class DeviceInfoCollector {
    // Encoded string table read by decode(short, byte, int).
    private static final byte[] STRING_TABLE = {48, 65, 116, 7, 70, 8, -4, 3, -13, 10, -60, 75, -20, 9, 7, -61, 15, -8, 16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 23, 46, 1, 8, -13, 21, -2, 25, 2, 1, -66, 86, -3, -77, 82, 4, -1, 9, -11, -3, 3, -67, 69, 14, 1, 8, -13, 21, -2, -82, 67, 15, -8, -66, 85, -2, 8, -1, -13, 4, -67, 75, -3, -66, 72, 5, 11, 3, 3, 0, 17, -49, 37, 20, -15, 15, 4, -9, 12, -8, 7, -5, -28, 29, -58, 3, -7, 15, -11, 73, 0, 17, -82, 67, 5, 20, -43, 29, -40, -19, 80, -69, 69, 3, 6, -35, 40, 1, -45, 43, -11, 3, 12, -5, -41, -19, 80, -3, 7, -3, 7, -3, 9, -10, -3, 6, 5, 0, 17, -46, 35, 19, -11, -4, 4, -14, 27, -3, 10, 6, -14, -26, 29, -58, 3, -7, 15, -11, 73, 0, 11, -7, 15, -15, 21, -13, -67, 80, -7, 20, -85, 70, 7, -3, -11, 16, 3, -3, 5, -11, -20, 31, -6, -30, 35, 19, -11, -4, 4, -14, 27, -3, 10, 6, -14, -26, 29, -58, 3, -7, 15, -11, 84, -11, 16, 3, -3, 5, -11, -67, 77, -4, 22, -87, 72, 14, -1, 0, -75, 80, 3, 7, -82, 85, -12, 0, 20, -1, -11, -67, 82, 4, -11, 3, -54, 56, 7, -3, -40, -19, 80, 43, -2, 1, -76, 84, -11, 13, 1, 5, 4, 0, 17, -47, 46, 1, 8, -13, 11, 8, -32, 21, 16, -2, -1, 12, -15, 15, 55, -1, 21, -17, -48, 63, 5, -10, 0, 13, -59, 53, 9, 7, -61, 4, -9, 3, 9, 70, -15, 9, 7, -61, -10, -3, -40, 3, 4, 43, -2, 1, -26, 21, 13, 1, 5, 4, -34, 36, -11, 3, 15, 1, -15, 6, 70, 8, -4, 3, -13, 10, -60, 53, 9, 7, -61, -11, 16, 3, -3, 5, -11, -20, 31, -6, -30, 35, 19, -11, -4, 4, -14, 27, -3, 10, 6, -14, -26, 29, -58, 3, -7, 15, -11, 84, -11, 16, 3, -3, 5, -11, -67, 77, -4, 22, -87, 72, 14, -1, 0, -75, 85, -12, 0, 20, -1, -11, -67, 82, 4, -11, 3, -54, 56, 7, -3, -40, -19, 80, 55, -1, 21, -17, -48, 63, 5, -10, 0, 13, -59, 75, -20, 9, 7, -61, 55, -1, 21, -17, -48, 63, 5, -10, 0, 13, -59, 0, 17, -49, 37, 20, -15, 15, 4, -9, 12, -8, 7, -5, -28, 29, -58, 3, -7, 15, -11, 71, 15, 2, -1, 5, -66, 47, -8, 16, -1, -4, -3, 70, 8, -4, 3, -13, 10, -60, 53, 9, 7, -61, 57, -3, 10, 5, 9, -16, 7, 1, -52, 5, 20, 3, 6, 21, 3, 19, -11, -4, 4, -14, 27, -3, 10, 6, -14, -26, 29, 0, 17, -46, 35, 19, -11, -4, 4, -14, 27, -3, 10, 6, -14, -26, 29, -58, 3, -7, 15, -11, 70, 7, -3, -40, -19, 80, -3, -2, 9, -11, 14, -6, 70, 8, -4, 3, -13, 10, -60, 70, -13, -51, 75, -20, 9, 7, -61, 0, 17, -34, 19, 4, 10, -8, 8, 0, -21, 21, 14, -6, -1, 13, 15, -8, 16, -1, -4, -3, -3, 12, -3, 1, -18, 10, 8, 9, 7, -3, 1};
    /**
     * Base OR-ed with masks to form decode start offsets, e.g. 141 | 0x70 = 253 and 141 | 0x122 =
     * 431.
     */
    private static int stringOffset = 141;
    /**
     * Lazily created by getInstance; the static block resets it to null when the class
     * initialises.
     */
    private static DeviceInfoCollector instance;
    private IContext contextHelper;
    private String token;
    private SecuredPreferences preferences;
    private SecureSettings secureSettings;
    /**
     * Cached result of getDeviceId; once set, including to the fallback constant, the setting is
     * not read again.
     */
    private String deviceId = null;
    /**
     * Cached result of getInstallId, also persisted to preferences.
     */
    private String installId = null;
    /**
     * Stored in the map as is and, when equal to 1, switches buildDescription's argument to true;
     * defaults to 0.
     */
    private int mode = 0;

    static {
        new Logger();
        instance = null;
    }

    private DeviceInfoCollector() {
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    static synchronized DeviceInfoCollector getInstance() {
        if (instance == null) {
            instance = new DeviceInfoCollector();
        }
        return instance;
    }

    /**
     * Also builds the SecureSettings from the same helper, so calling this again replaces both
     * together.
     */
    final void setContextHelper(ContextHelper contextHelper) {
        if (contextHelper == null) {
            throw new NullPointerException();
        }
        this.contextHelper = contextHelper;
        this.secureSettings = new SecureSettings(contextHelper);
    }

    /**
     * Requires setToken and setContextHelper to have run, else IllegalAccessException;
     * setPreferences must also have run, since getInstallId reads preferences without a null
     * check.
     */
    final HashMap collectInfo() throws IllegalAccessException {
        if (this.token == null || this.contextHelper == null) {
            throw new IllegalAccessException(decode((short) 527, (byte) STRING_TABLE[38], (byte) STRING_TABLE[182]));
        }
        HashMap hashMap = new HashMap<>();
        hashMap.put(decode((short) (stringOffset | 0x70), (byte) STRING_TABLE[1], (byte) -STRING_TABLE[30]), this.mode);
        hashMap.put(decode((short) -STRING_TABLE[22], (byte) -STRING_TABLE[15], (byte) STRING_TABLE[1]), getPackageName());
        hashMap.put(decode((short) (stringOffset | 0x122), (byte) STRING_TABLE[1], (byte) STRING_TABLE[4]), getDeviceId());
        String timeKey = decode((short) STRING_TABLE[3], (byte) (STRING_TABLE[274] - 1), (byte) STRING_TABLE[53]);
        Calendar calendar = Calendar.getInstance();
        // Subtracts zone and DST offsets from epoch millis: at UTC+2 with DST active (7200000 and
        // 3600000) the stored value is 10800000 less than currentTimeMillis.
        hashMap.put(timeKey, calendar.getTimeInMillis() - calendar.get(Calendar.ZONE_OFFSET) - calendar.get(Calendar.DST_OFFSET));
        hashMap.put(decode((short) STRING_TABLE[80], (byte) -STRING_TABLE[41], (byte) STRING_TABLE[53]), System.currentTimeMillis());
        byte releaseKeyLength = (byte) STRING_TABLE[1];
        hashMap.put(decode((short) (stringOffset | 0x120), releaseKeyLength, (byte) (releaseKeyLength - 1)), Build.VERSION.RELEASE);
        hashMap.put(decode((short) STRING_TABLE[39], (byte) STRING_TABLE[1], (byte) STRING_TABLE[280]), getInstallId());
        hashMap.put(decode((short) 93, (byte) STRING_TABLE[61], (byte) -STRING_TABLE[30]), this.token);
        byte rootedKeyLength = (byte) STRING_TABLE[61];
        hashMap.put(decode((short) 97, rootedKeyLength, (byte) rootedKeyLength), isRooted());
        hashMap.put(decode((short) (STRING_TABLE[111] - 1), (byte) STRING_TABLE[61], (byte) STRING_TABLE[436]),
                decode((short) -STRING_TABLE[559], (byte) STRING_TABLE[1], (byte) STRING_TABLE[39]));
        byte modelKeyLength = (byte) STRING_TABLE[274];
        hashMap.put(decode((short) 281, modelKeyLength, (byte) (modelKeyLength - 1)), Build.MODEL);
        byte keyLength = (byte) -STRING_TABLE[41];
        hashMap.put(decode((short) 251, keyLength, (byte) (keyLength - 2)),
                decode((short) 123, (byte) -STRING_TABLE[15], (byte) -STRING_TABLE[559]));
        hashMap.put(decode((short) 93, (byte) -STRING_TABLE[41], (byte) -STRING_TABLE[22]),
                decode((short) 437, (byte) -STRING_TABLE[15], (byte) STRING_TABLE[46]));
        String settingsKey = decode((short) 269, (byte) -STRING_TABLE[41], (byte) -STRING_TABLE[30]);
        SecureSettings secureSettings = this.secureSettings;
        // Uses the local copy of the field captured on the previous line.
        hashMap.put(settingsKey, secureSettings.buildDescription(this.mode == 1));
        // A null session, whether none is stored or loading failed, ends collection with only the
        // device entries.
        SessionStore.Session session = loadSession();
        if (session == null) {
            return hashMap;
        }
        String sessionKey = session.sessionKey;
        // Session entries are added only with a key present; needsRefresh becomes 1 or 0 rather
        // than a Boolean.
        if (sessionKey != null) {
            hashMap.put(decode((short) 97, (byte) STRING_TABLE[1], 50), sessionKey);
            byte flagKeyLength = (byte) STRING_TABLE[1];
            String flagKey = decode((short) 95, flagKeyLength, (byte) (flagKeyLength - 1));
            hashMap.put(flagKey, session.needsRefresh ? 1 : 0);
        }
        decode((short) 485, (byte) STRING_TABLE[142], (byte) STRING_TABLE[236]);
        return hashMap;
    }

    /**
     * Loads a class and a no-argument method by decoded names via reflection and invokes it on the
     * application context, returning its String result.
     */
    private String getPackageName() {
        try {
            Context applicationContext = this.contextHelper.getContext().getApplicationContext();
            try {
                byte b = (byte) -STRING_TABLE[119];
                return (String) Class.forName(decode((short) 549, b, (byte) (b + 5)))
                        .getMethod(decode((short) STRING_TABLE[182], (byte) -STRING_TABLE[235], (byte) STRING_TABLE[236]), (Class<?>[]) null)
                        .invoke(applicationContext, (Object[]) null);
            } catch (Throwable th) {
                // Unwraps the reflection wrapper so the invoked method's own exception propagates.
                throw th.getCause();
            }
        } catch (Throwable undeclared) {
            // Rethrows any throwable, checked ones included, without declaring them.
            throw rethrow(undeclared);
        }
    }

    /**
     * Looks in the secured preferences, then the legacy file, then creates a random UUID; whenever
     * the secured store lacked it, the result is written back there.
     */
    private String getInstallId() {
        if (this.installId != null) {
            return this.installId;
        }
        this.installId = this.preferences.getString(decode((short) 92, (byte) -STRING_TABLE[235], (byte) STRING_TABLE[280]), null);
        if (this.installId == null) {
            // readLegacyValue deletes the value from the legacy file once found, so the copy moves
            // into the secured store.
            this.installId = readLegacyValue(decode((short) 92, (byte) -STRING_TABLE[235], (byte) STRING_TABLE[280]));
            if (this.installId == null) {
                this.installId = UUID.randomUUID().toString();
                decode((short) 427, (byte) -STRING_TABLE[184], (byte) STRING_TABLE[236]);
            }
            this.preferences.putString(decode((short) 92, (byte) -STRING_TABLE[235], (byte) STRING_TABLE[280]), this.installId);
        }
        decode((short) (STRING_TABLE[111] - 1), (byte) STRING_TABLE[117], (byte) STRING_TABLE[236]);
        return this.installId;
    }

    /**
     * Reads a secure setting through a ContentResolver obtained reflectively from the application
     * context.
     */
    private String getDeviceId() {
        if (this.deviceId != null) {
            return this.deviceId;
        }
        try {
            Context applicationContext = this.contextHelper.getContext().getApplicationContext();
            ContentResolver contentResolver;
            try {
                byte b = (byte) -STRING_TABLE[119];
                contentResolver = (ContentResolver) Class.forName(decode((short) 549, b, (byte) (b + 5)))
                        .getMethod(decode((short) 313, (byte) 50, (byte) STRING_TABLE[236]), (Class<?>[]) null)
                        .invoke(applicationContext, (Object[]) null);
            } catch (Throwable th) {
                throw th.getCause();
            }
            short start = (short) STRING_TABLE[18];
            byte lengthBase = (byte) -STRING_TABLE[95];
            this.deviceId = Settings.Secure.getString(contentResolver, decode(start, lengthBase, (byte) (lengthBase & 0xf7)));
            // An empty or null setting yields the bare constant that collectInfo also uses as this
            // entry's key; otherwise that constant is prefixed to the setting and the pair is
            // MD5-hashed.
            if (TextUtils.isEmpty(this.deviceId)) {
                this.deviceId = decode((short) (stringOffset | 0x122), (byte) STRING_TABLE[1], (byte) STRING_TABLE[4]);
            } else {
                this.deviceId = Utility.md5(decode((short) (stringOffset | 0x122), (byte) STRING_TABLE[1], (byte) STRING_TABLE[4]) + this.deviceId);
            }
            decode((short) 272, (byte) (STRING_TABLE[1] - 1), (byte) STRING_TABLE[4]);
        } catch (Throwable th) {
            CaughtExceptionManager.handleException(th);
            this.deviceId = decode((short) (stringOffset | 0x122), (byte) STRING_TABLE[1], (byte) STRING_TABLE[4]);
        }
        return this.deviceId;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Required before collectInfo; null is rejected immediately rather than at collection time.
     */
    final void setToken(String token) {
        if (token == null) {
            throw new NullPointerException();
        }
        this.token = token;
    }

    final void setPreferences(SecuredPreferences securedPreferences) {
        this.preferences = securedPreferences;
    }

    // Returns true if the probed file exists under any of the candidate directories.
    private static boolean isRooted() {
        // Eight candidate directories, each probed by appending the same decoded suffix; the loop
        // stops at the first existing path.
        String[] directories = {decode((short) 277, (byte) (STRING_TABLE[274] - 1), (byte) STRING_TABLE[80]),
                decode((short) 250, (byte) STRING_TABLE[236], (byte) STRING_TABLE[80]),
                decode((short) 561, (byte) STRING_TABLE[23], (byte) STRING_TABLE[80]),
                decode((short) 176, (byte) -STRING_TABLE[528], (byte) STRING_TABLE[80]),
                decode((short) 296, (byte) -STRING_TABLE[22], (byte) STRING_TABLE[80]),
                decode((short) STRING_TABLE[32], (byte) -STRING_TABLE[22], (byte) STRING_TABLE[80]),
                decode((short) (STRING_TABLE[2] + 1), (byte) STRING_TABLE[442], (byte) STRING_TABLE[80]),
                decode((short) 160, (byte) STRING_TABLE[236], (byte) STRING_TABLE[80])};
        for (int i = 0; i < directories.length; i++) {
            String directory = directories[i];
            if (new File(directory + decode((short) 268, (byte) -STRING_TABLE[41], (byte) -STRING_TABLE[30])).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exceptions from SessionStore.load are swallowed and turned into null, which collectInfo
     * treats like no session.
     */
    private SessionStore.Session loadSession() {
        SessionStore.Session session;
        try {
            session = SessionStore.load(this.contextHelper.getContext());
        } catch (Exception e) {
            decode((short) 149, (byte) -STRING_TABLE[125], (byte) STRING_TABLE[236]);
            session = null;
        }
        return session;
    }

    // Reads a value from the legacy preferences file and removes it there once found.
    private String readLegacyValue(String key) {
        String value;
        decode((short) 267, (byte) STRING_TABLE[280], (byte) STRING_TABLE[147]);
        // Opens the legacy preferences file in mode 0, private to the app.
        SharedPreferences sharedPreferences = this.contextHelper.getContext()
                .getSharedPreferences(decode((short) 267, (byte) STRING_TABLE[280], (byte) STRING_TABLE[147]), 0);
        // A key stored under its plain name is read directly; otherwise the file is re-read
        // through a SecuredPreferences wrapper built from a decoded SecureUtility argument.
        if (!sharedPreferences.contains(key)) {
            decode((short) 323, (byte) STRING_TABLE[459], (byte) STRING_TABLE[147]);
            SecureUtility secureUtility = new SecureUtility(decode((short) 323, (byte) STRING_TABLE[459], (byte) STRING_TABLE[147]));
            SecuredPreferences securedPreferences = new SecuredPreferences(sharedPreferences, secureUtility, true);
            value = securedPreferences.getString(key, null);
            if (value != null) {
                decode((short) (stringOffset | 0x62), (byte) STRING_TABLE[46], (byte) STRING_TABLE[61]);
                securedPreferences.removeValue(key);
            }
        } else {
            value = sharedPreferences.getString(key, null);
            if (value != null) {
                decode((short) 390, (byte) STRING_TABLE[80], (byte) STRING_TABLE[61]);
                // commit writes the removal synchronously before returning.
                sharedPreferences.edit().remove(key).commit();
            }
        }
        return value;
    }

    // Rebuilds a string from running deltas in STRING_TABLE.
    private static String decode(short start, byte lengthBase, int seed) {
        // Length is 68 - lengthBase, so lengthBase 60 gives an 8-byte string.
        int length = 68 - lengthBase;
        byte[] table = STRING_TABLE;
        byte[] bytes = new byte[length];
        // Index starts at 564 - start and is advanced before each delta read, so the first delta
        // used is at 565 - start.
        int index = 564 - start;
        int value = seed + 47;
        int position = 0;
        while (true) {
            index++;
            // The first byte is seed + 47; each later byte adds table[index] - 2 to the previous
            // value, e.g. a delta of 5 raises it by 3.
            bytes[position] = (byte) value;
            if (++position == length) {
                // The hibyte-0 String constructor maps each byte to a char from 0 to 255; the
                // result is interned.
                return new String(bytes, 0).intern();
            }
            value = value + table[index] - 2;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
