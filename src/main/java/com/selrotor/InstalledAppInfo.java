/*
 * Holds an immutable snapshot of one installed app's identity, version and install/update times,
 * plus an active flag that can be toggled later. The constructor validates the package name with a
 * shared RegexValidator and turns null names or versions into empty strings. toMap exports every
 * field under keys rebuilt at call time by decodeString from the static byte table, which also
 * supplies the exception messages. Custom writeObject/readObject stream the fields in a fixed
 * order, so the two methods must be changed together.
 */
package com.selrotor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class InstalledAppInfo implements IAppInfo, Serializable {
    /**
     * Every map key and exception message is built from this table by decodeString; several
     * entries are also read directly as offsets, seeds or lengths.
     */
    private static final byte[] stringData;
    /**
     * Sized zero and shared by every map toMap returns, rather than creating a new list per call.
     */
    private static final ArrayList emptyList;
    /**
     * One validator instance shared by all constructions; the constructor only accepts package
     * names it reports as valid.
     */
    private static final RegexValidator validator;
    private boolean active;
    private String appName;
    private String appVersion;
    private boolean homeApplication;
    private long installedTimestamp;
    private long lastUpdateTimestamp;
    private String packageName;
    private boolean systemApplication;

    static {
        // decodeString reads these entries as successive step values, so changing or reordering
        // any entry changes every string built from later positions.
        stringData = new byte[]{(byte) 82, (byte) -74, (byte) 70, (byte) -50, (byte) 4, (byte) 4, (byte) -21, (byte) 20, (byte) -2, (byte) -6, (byte) -13, (byte) -6, (byte) 20, (byte) -2, (byte) -12, (byte) 12, (byte) -6, (byte) -5, (byte) 9, (byte) -1, (byte) -11, (byte) 5, (byte) -2, (byte) 4, (byte) 4, (byte) 9, (byte) -4, (byte) -18, (byte) 14, (byte) -14, (byte) 11, (byte) -9, (byte) -7, (byte) 14, (byte) -1, (byte) -16, (byte) 1, (byte) 7, (byte) -11, (byte) 5, (byte) -3, (byte) -70, (byte) 77, (byte) -14, (byte) 11, (byte) -9, (byte) -70, (byte) 66, (byte) -3, (byte) 12, (byte) -72, (byte) 76, (byte) -85, (byte) 65, (byte) 2, (byte) -70, (byte) 45, (byte) 6, (byte) -10, (byte) -1, (byte) 5, (byte) -7, (byte) -19, (byte) 14, (byte) -1, (byte) 6, (byte) -3, (byte) -9, (byte) -16, (byte) 1, (byte) 7, (byte) -11, (byte) 5, (byte) -3, (byte) -70, (byte) 77, (byte) -14, (byte) 11, (byte) -9, (byte) -70, (byte) 72, (byte) 9, (byte) -84, (byte) 77, (byte) 0, (byte) 4, (byte) -85, (byte) 85, (byte) -22, (byte) 10, (byte) -4, (byte) -6, (byte) -43};
        emptyList = new ArrayList(0);
        validator = new RegexValidator();
    }

    /**
     * Only public way to change a field after construction; it affects neither equals nor
     * hashCode.
     */
    public final void setActive(final boolean active) {
        this.active = active;
    }

    /**
     * A new instance always starts active, whatever the other arguments.
     */
    InstalledAppInfo(
            final String packageName,
            final String appName,
            final String appVersion,
            final long installedTimestamp,
            final long lastUpdateTimestamp,
            final boolean systemApplication,
            final boolean homeApplication) throws NullPointerException, IllegalArgumentException {
        // Null is checked before validation so the validator never receives null.
        if (packageName == null) {
            // Offset 58 with length 25 yields a 26-character message, since decodeString returns
            // length + 1 characters.
            throw new NullPointerException(decodeString(58, (byte) (stringData[28] + 1), 25));
        } else if (validator.isValid(packageName)) {
            this.packageName = packageName;
            // Null name and version become empty strings, so the getters never return null for
            // instances built here.
            this.appName = appName == null ? "" : appName;
            this.appVersion = appVersion == null ? "" : appVersion;
            this.installedTimestamp = installedTimestamp;
            this.lastUpdateTimestamp = lastUpdateTimestamp;
            this.systemApplication = systemApplication;
            this.homeApplication = homeApplication;
            this.active = true;
        } else {
            // The decoded prefix is followed by the rejected package name so the message shows
            // which value failed.
            throw new IllegalArgumentException(
                    decodeString(25, (byte) (stringData[28] + 1), 25) + packageName);
        }
    }

    @Override
    public String getPackage() {
        return this.packageName;
    }

    @Override
    public String getAppName() {
        return this.appName;
    }

    @Override
    public String getAppVersion() {
        return this.appVersion;
    }

    @Override
    public long getInstalledTimestamp() {
        return this.installedTimestamp;
    }

    @Override
    public long getLastUpdateTimestamp() {
        return this.lastUpdateTimestamp;
    }

    @Override
    public boolean isSystemApplication() {
        return this.systemApplication;
    }

    @Override
    public boolean isHomeApplication() {
        return this.homeApplication;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        InstalledAppInfo info = (InstalledAppInfo) o;
        if (this.installedTimestamp != info.installedTimestamp) {
            return false;
        }
        if (this.lastUpdateTimestamp != info.lastUpdateTimestamp) {
            return false;
        }
        if (this.systemApplication != info.systemApplication) {
            return false;
        }
        if (this.homeApplication != info.homeApplication) {
            return false;
        }
        if (this.packageName != null ? !this.packageName.equals(info.packageName) : info.packageName != null) {
            return false;
        }
        if (this.appName != null ? !this.appName.equals(info.appName) : info.appName != null) {
            return false;
        }
        return this.appVersion != null ? this.appVersion.equals(info.appVersion) : info.appVersion == null;
    }

    @Override
    public int hashCode() {
        // Folds the same seven fields that equals compares, leaving out active, so equal objects
        // always hash alike.
        int result = this.packageName != null ? this.packageName.hashCode() : 0;
        result = result * 31 + (this.appName != null ? this.appName.hashCode() : 0);
        result = result * 31 + (this.appVersion != null ? this.appVersion.hashCode() : 0);
        // XORing the high 32 bits into the low ones lets both halves of the timestamp affect the
        // int result.
        result = result * 31 + (int) (this.installedTimestamp ^ (this.installedTimestamp >>> 32));
        result = result * 31 + (int) (this.lastUpdateTimestamp ^ (this.lastUpdateTimestamp >>> 32));
        result = result * 31 + (this.systemApplication ? 1 : 0);
        result = result * 31 + (this.homeApplication ? 1 : 0);
        return result;
    }

    @Override
    public Map<String, Object> toMap() {
        // A fresh HashMap per call, so callers may modify it without touching this object.
        final Map<String, Object> map = new HashMap<>();
        final byte firstKey = (byte) (stringData[2] - 1);
        final byte secondKey = (byte) -stringData[40];
        // The key's length argument is secondKey + 5, so this key has secondKey + 6 characters.
        map.put(decodeString(firstKey, secondKey, (byte) (secondKey + 5)), this.getAppName());
        map.put(decodeString(60, (byte) stringData[84], (byte) stringData[54]), this.getPackage());
        map.put(decodeString((byte) stringData[84], (byte) -stringData[6], (byte) stringData[84]), this.getAppVersion());
        map.put(decodeString(28, (byte) stringData[37], (byte) -stringData[40]), this.isHomeApplication());
        map.put(decodeString(89, (short) 8, (byte) stringData[21]), this.getInstalledTimestamp());
        map.put(decodeString((byte) -stringData[82], (byte) stringData[7], (byte) stringData[21]), this.getLastUpdateTimestamp());
        map.put(decodeString(33, (byte) -stringData[27], (byte) stringData[21]), this.isSystemApplication());
        // This entry's value is always the shared zero-size list, not data from this instance.
        map.put(decodeString(79, (short) 15, (byte) stringData[89]), emptyList);
        final String activeKey = decodeString(61, (short) 8, (byte) stringData[36]);
        // The active flag is stored as an integer (1 or 0)
        map.put(activeKey, this.active ? 1 : 0);
        return map;
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.writeObject(this.packageName);
        out.writeObject(this.appName);
        out.writeObject(this.appVersion);
        out.writeLong(this.installedTimestamp);
        out.writeLong(this.lastUpdateTimestamp);
        out.writeBoolean(this.systemApplication);
        out.writeBoolean(this.homeApplication);
        out.writeBoolean(this.active);
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Fields must be read in exactly the order writeObject wrote them; the constructor's null
        // and validity checks do not run here, so values come back as written.
        this.packageName = (String) in.readObject();
        this.appName = (String) in.readObject();
        this.appVersion = (String) in.readObject();
        this.installedTimestamp = in.readLong();
        this.lastUpdateTimestamp = in.readLong();
        this.systemApplication = in.readBoolean();
        this.homeApplication = in.readBoolean();
        this.active = in.readBoolean();
    }

    // Rebuilds a string of (length + 1) characters from the delta-encoded table, starting after the given offset
    private static String decodeString(final int offset, final short seed, final int length) {
        byte[] table = stringData;
        int size = length + 1;
        int index = -1;
        // Reading starts one past 92 - offset. For example, offset 58 with length 25 reads table
        // entries 35 to 59, so offset and length must keep that span inside the table.
        int position = 92 - offset;
        // The first character is seed + 97; each later one adds the next table entry plus one to
        // the previous value.
        int value = seed + 97;
        byte[] bytes = new byte[size];
        int last = size - 1;
        while (true) {
            index++;
            bytes[index] = (byte) value;
            if (index == last) {
                // Interning returns the pooled instance, so repeated calls with the same arguments
                // give the same String object.
                return new String(bytes, 0).intern();
            }
            position++;
            value = value + table[position] + 1;
        }
    }
}
