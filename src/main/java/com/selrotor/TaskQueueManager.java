/*
 * Owns two AsyncTaskQueue instances, each built with a name decoded at run time, the given
 * ContextHelper and the value 10, and started in the constructor. postTask sends work to the
 * primary queue, postToSecondary sends TokenTask work to the secondary queue, and quit stops both,
 * primary first.
 */
package com.selrotor;

import com.selnofen.core.async.AsyncTaskQueue;
import com.selnofen.core.async.Task;
import com.selnofen.core.util.ContextHelper;

final class TaskQueueManager {

    private final AsyncTaskQueue primaryQueue;
    private final AsyncTaskQueue secondaryQueue;

    TaskQueueManager(ContextHelper contextHelper) {
        primaryQueue = new AsyncTaskQueue<>(decodeString((byte) encodedNames[8], (byte) encodedNames[8], (byte) encodedNames[7]).intern(), contextHelper, 10);
        primaryQueue.start(null);

        secondaryQueue = new AsyncTaskQueue<>(decodeString((byte) encodedNames[7], (byte) encodedNames[7], (byte) encodedNames[8]).intern(), contextHelper, 10);
        secondaryQueue.start(null);
    }

    void postToSecondary(TokenTask callback) {
        secondaryQueue.postTask(callback);
    }

    void postTask(Task task) {
        primaryQueue.postTask(task);
    }

    void quit() {
        primaryQueue.quit();
        secondaryQueue.quit();
    }

    private static final byte[] encodedNames = {52, 62, 67, 3, -15, 9, -3, 1, 0, 10, -5, -2, -9, -4, 15};

    // Rebuilds an encoded queue name: each following character adds the next key byte plus two
    private static String decodeString(byte nameIdx, short offset, short length) {
        // Length is length plus 6. The first byte is nameIdx times 15 plus 99; each later byte
        // adds the next key byte, read from 9 minus five times offset onward, plus two, e.g.
        // nameIdx 0 and a key byte of 1 give 99 then 102.
        int keyIndex = 9 - offset * 5;
        int resultVal = nameIdx * 15 + 99;
        int size = length + 6;
        int resultIndex = -1;
        byte[] name = new byte[size];
        int lastIndex = size - 1;

        for (; ; ) {
            resultIndex++;
            name[resultIndex] = (byte) resultVal;

            if (resultIndex == lastIndex) {
                break;
            }

            byte nameVal = encodedNames[keyIndex];
            keyIndex++;
            resultVal += (nameVal);
            resultVal += (2);
        }

        // The result is not interned here; the constructor interns each queue name.
        return new String(name, 0);
    }
}
