package com.selrotor.core.network;

import android.content.Context;
import android.content.Intent;

import com.cipher.grid.CharGrid;
import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.SuccessCallback;
import com.selrotor.core.io.BaseRestrictedFolder;
import com.selrotor.core.io.IRestrictedFolder;
import com.selrotor.core.io.JsonRequestItem;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.security.SecureUtility;
import com.selrotor.core.util.GenericEventType;
import com.selrotor.core.util.NetworkEventsReceiver;
import com.selrotor.core.util.SerializeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SendAndForgetManager {

    private static long decodeKey = -6439864051560785308L;
    private static char[] encodedChars = new char[]{};

    private final Context context;
    final IRestrictedFolder<JsonRequestItem> requestQueue;
    final INetworkManager networkManager;
    private final String uniqueKey;

    private final NetworkEventsReceiver eventsReceiver;
    final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private SuccessCallback<Intent> connectedCallback = new SuccessCallback<Intent>() {
        @Override
        public void onFinished(Intent result) {
            connected.set(true);
            scheduleSend();
        }

    };

    private SuccessCallback<Intent> disconnectedCallback = new SuccessCallback<Intent>() {
        @Override
        public void onFinished(Intent result) {
            connected.set(false);
            scheduleSend();
        }


    };

    static final ILogger logger = new Logger();
    private final static Map<String, SendAndForgetManager> instances = new HashMap<String, SendAndForgetManager>();

    AtomicBoolean connected = new AtomicBoolean(false);
    AtomicBoolean started = new AtomicBoolean(false);
    AtomicBoolean sending = new AtomicBoolean(false);


    private SendAndForgetManager(String uniqueKey, Context context, INetworkManager networkManager) throws IOException {
        this.context = context;
        this.uniqueKey = uniqueKey;
        String[] packageParts = SendAndForgetManager.class.getPackage().getName().split(decode(0, 2, '\uc140').intern());
        this.requestQueue = new BaseRestrictedFolder<JsonRequestItem>(
                new File(context.getFilesDir() + decode(9, 1, '\u7c36').intern()
                                + (packageParts.length > 0 ? packageParts[1] : decode(2, 7, '\ubf79').intern()),
                        SecureUtility.md5(this.uniqueKey)
                ),
                10l * 1024 * 1024 /* 10 MB */
        );
        this.networkManager = networkManager;
        this.eventsReceiver = new NetworkEventsReceiver(this.context);
    }

    public void start() {
        networkManager.start(context);
        eventsReceiver.registerReceiver(context);
        eventsReceiver.registerCallback(
                GenericEventType.ConnectedByWiFi,

                decode(39, 20, '\0').intern(),
                connectedCallback
        );

        eventsReceiver.registerCallback(
                GenericEventType.ConnectedByMobile,
                decode(39, 20, '\0').intern(),
                connectedCallback
        );

        eventsReceiver.registerCallback(
                GenericEventType.NotConnected,

                decode(39, 20, '\0').intern(),
                disconnectedCallback
        );

        started.set(true);
        scheduleSend();

    }

    public void stop() {
        networkManager.stop();
        started.set(false);
        eventsReceiver.unregisterCallback(
                GenericEventType.ConnectedByWiFi,

                decode(39, 20, '\0').intern()
        );

        eventsReceiver.unregisterCallback(
                GenericEventType.ConnectedByMobile,

                decode(39, 20, '\0').intern()
        );
        eventsReceiver.unregisterCallback(
                GenericEventType.NotConnected,

                decode(39, 20, '\0').intern()
        );

        eventsReceiver.unregisterReceiver(context);
    }

    public static synchronized SendAndForgetManager createInstance(
            String key,
            Context context,
            INetworkManager networkManager
    ) throws IOException {
        if (key == null) {
            key = decode(81, 7, '\0').intern();
        }

        if (instances.containsKey(key)) {
            return getInstance(key);
        } else {
            SendAndForgetManager instance = new SendAndForgetManager(key, context, networkManager);
            instances.put(key, instance);
            return instance;
        }
    }

    public static synchronized SendAndForgetManager getInstance(String key) {
        if (key == null) {
            key = decode(81, 7, '\0').intern();
        }
        return instances.get(key);
    }

    public void postJsonStringToUrl(String url, String jsonString) {
        final long timestamp = System.currentTimeMillis() + 7l * 24 * 60 * 60 * 1000;

        final JsonRequestItem item = new JsonRequestItem(jsonString, url, timestamp);
        requestQueue.put(item);
        scheduleSend();
    }

    final void scheduleSend() {
        final SendAndForgetManager manager = this;

        executor.execute(new Runnable() {
            @Override
            public final void run() {
                if (!started.get()) {
                    return;
                }

                if (!connected.get()) {
                    return;
                }

                if (!sending.compareAndSet(false, true)) {
                    return;
                }

                JsonRequestItem item = null;
                boolean queueEmpty = false;
                while (item == null && !queueEmpty) {
                    try {
                        item = manager.requestQueue.peek();
                        if (item == null) {
                            queueEmpty = true;
                        }
                    } catch (SerializeException e) {
                        CaughtExceptionManager.handleException(e);
                        // Drop the unreadable head item and try the next one.
                        manager.requestQueue.remove();
                    }
                }


                final JsonRequestItem selItem = item;

                if (selItem == null) {
                    sending.set(false);
                } else {
                    final String itemKey = String.valueOf(selItem.getItemTimestamp());
                    String jsonData = selItem.getJsonData();
                    byte[] requestData = jsonData != null ? jsonData.getBytes() : null;

                    INetworkResponseHandler<String> responseHandler =
                            new INetworkResponseHandler<String>() {
                                @Override
                                public final void onHandleResponse(String response, InternalNetworkError error) {
                                    if (error == InternalNetworkError.NoError) {
                                        manager.requestQueue.remove(itemKey);
                                        sending.set(false);
                                        scheduleSend(); // Schedule next item, if any.
                                    } else {
                                        markForRetry(itemKey, selItem);
                                        sending.set(false);
                                        scheduleSendDelayed(TimeUnit.MINUTES);
                                    }
                                }
                            }; // End of responseHandler

                    PostRequestWithJsonResponse pRequest =
                            new PostRequestWithJsonResponse(selItem.getUrl(),
                                    requestData,
                                    true,
                                    false,
                                    responseHandler
                            );

                    manager.networkManager.addToRequestQueue(pRequest, decode(535, 32, '\u1521').intern());

                } // End of ELSE
            }
        });
    }

    final void markForRetry(String key, JsonRequestItem item) {
        if (!requestQueue.contains(key)) {
            return;
        }
        item.increaseNumberOfRetries();
        try {
            requestQueue.replace(item, key);
        } catch (FileNotFoundException e) {
            CaughtExceptionManager.handleException(e);
        } catch (SerializeException e) {
            CaughtExceptionManager.handleException(e);
            requestQueue.remove(key);
        }
    }

    final void scheduleSendDelayed(TimeUnit unit) {
        executor.schedule(new Runnable() {
            @Override
            public final void run() {
                scheduleSend();
            }
        }, 1L, unit);
    }

    static String decode(int offset, int length, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Resets the manager's flag once the call has finished.
     */
    static final class ConnectionLostCallback extends SuccessCallback
    {
        /**
         * The character table used to decode protected strings.
         */
        private static char[] lookupTable = {};

        /**
         * The key used to decode protected strings.
         */
        private static char lookupKey = '\u0005';

        /**
         * The manager that started the call.
         */
        private SendAndForgetManager manager;

        ConnectionLostCallback(SendAndForgetManager manager)
        {
            super();
            this.manager = manager;
        }

        @Override
        public final void onFinished(Object result)
        {
            decodePairs("", 29, (byte) 102).intern();
            manager.connected.set(false);
        }

        /**
         * Decodes a protected string two characters at a time.
         */
        private static String decodePairs(String encoded, int length, byte offset)
        {
            char[] input = encoded != null ? encoded.toCharArray() : null;
            char[] table = lookupTable;
            char key = lookupKey;
            char[] output = new char[length];

            // An odd trailing character is only shifted.
            if (length % 2 != 0)
            {
                length--;
                output[length] = (char) (input[length] - offset);
            }

            if (length > 1)
            {
                for (int index = 0; index < length; index += 2)
                {
                    char first = input[index];
                    char second = input[index + 1];

                    if (first == second)
                    {
                        output[index] = (char) (first - offset);
                        output[index + 1] = (char) (second - offset);
                    }
                    else
                    {
                        int firstRow = CharGrid.row(first, key);
                        int firstColumn = CharGrid.column(first, key);
                        int secondRow = CharGrid.row(second, key);
                        int secondColumn = CharGrid.column(second, key);

                        if (firstColumn == secondColumn)
                        {
                            int nextFirstRow = CharGrid.next(firstRow, key);
                            int nextSecondRow = CharGrid.next(secondRow, key);
                            int firstIndex = CharGrid.index(nextFirstRow, firstColumn, key);
                            int secondIndex = CharGrid.index(nextSecondRow, secondColumn, key);
                            output[index] = table[firstIndex];
                            output[index + 1] = table[secondIndex];
                        }
                        else if (firstRow == secondRow)
                        {
                            int nextFirstColumn = CharGrid.next(firstColumn, key);
                            int nextSecondColumn = CharGrid.next(secondColumn, key);
                            int firstIndex = CharGrid.index(firstRow, nextFirstColumn, key);
                            int secondIndex = CharGrid.index(secondRow, nextSecondColumn, key);
                            output[index] = table[firstIndex];
                            output[index + 1] = table[secondIndex];
                        }
                        else
                        {
                            int firstIndex = CharGrid.index(firstRow, secondColumn, key);
                            int secondIndex = CharGrid.index(secondRow, firstColumn, key);
                            output[index] = table[firstIndex];
                            output[index + 1] = table[secondIndex];
                        }
                    }
                }
            }

            return new String(output);
        }
    }

    /**
     * Callback for a queued request sent by the manager.
     */
    static final class QueuedRequestCallback implements NetworkCallback
    {
        /**
         * The character table used to decode protected strings.
         */
        private static char[] lookupTable = {};

        /**
         * The async manager instance.
         */
        private final SendAndForgetManager manager;

        /**
         * The request item.
         */
        private JsonRequestItem requestItem;

        /**
         * The key of the request in the manager's pending requests.
         */
        private String requestKey;

        /**
         * Instantiates the callback of the queued request with the given key.
         */
        QueuedRequestCallback(SendAndForgetManager manager, String requestKey, JsonRequestItem requestItem)
        {
            super();

            this.manager = manager;
            this.requestKey = requestKey;
            this.requestItem = requestItem;
        }

        @Override
        public final void onError(Object result)
        {
            BaseNetworkError error = (BaseNetworkError) result;
            String message = null;
            message = decodeSegments(new int[]
            {}, "", false);
            message.intern();

            error.toString();

            try
            {
                if (!manager.connected.get())
                {
                    manager.sending.set(false);
                    return;
                }
            }
            catch (Throwable ex)
            {
                message = decodeSegments(new int[]
                {}, "", true);
                message.intern();
                return;
            }

            try
            {
                manager.markForRetry(requestKey, requestItem);
                manager.scheduleSendDelayed(TimeUnit.SECONDS);
            }
            catch (Throwable ex)
            {
                message = decodeSegments(new int[]
                {}, "", true);
                message.intern();
            }
        }

        @Override
        public final void onFinished(Object result)
        {
            String message = null;
            message = decodeSegments(new int[]
            {}, "", true);
            message.intern();

            manager.requestQueue.remove(requestKey);

            manager.sending.set(false);
            manager.scheduleSend();
        }

        /**
         * Decodes a protected string from a slice of the lookup table.
         */
        private static String decodeSegments(int[] indexes, String encoded, boolean fromInt)
        {
            try
            {
                byte[] bytes = null;

                if (encoded != null)
                {
                    bytes = encoded.getBytes("");
                }

                int off = indexes[0];
                int messageLength = indexes[1];
                int multiplyShift = indexes[2];

                int forward = indexes[3];
                char[] arrbyte = null;

                char[] table = lookupTable;
                char[] output = new char[messageLength];

                System.arraycopy(table, off, output, 0, messageLength);

                if (bytes != null)
                {
                    arrbyte = new char[messageLength];
                    int previousValue = 0;
                    for (int counter = 0; counter < messageLength; counter++)
                    {
                        if (bytes[counter] == 1)
                        {
                            arrbyte[counter] = (char) ((output[counter] << 1) + 1 - previousValue);
                        }
                        else
                        {
                            arrbyte[counter] = (char) ((output[counter] << 1) - previousValue);
                        }

                        previousValue = arrbyte[counter];
                    }
                }
                else {
                    arrbyte = output;
                }

                // Rotate the characters left by the given amount.
                if (forward > 0)
                {
                char[] copy = new char[messageLength];
                System.arraycopy(arrbyte, 0, copy, 0, messageLength);
                System.arraycopy(copy, 0, arrbyte, (messageLength - forward), forward);
                System.arraycopy(copy, forward, arrbyte, 0, (messageLength - forward));
        }

                if (fromInt)
            {
                output = new char[messageLength];
                for (int counter = 0; counter < messageLength; counter++)
                {
                    output[counter] = arrbyte[messageLength - counter - 1];
                }
                arrbyte = output;
            }

                    if (multiplyShift > 0)
            {
                for (int counter = 0; counter < messageLength; counter++)
                {
                    arrbyte[counter] -= indexes[2];
                }
                }

                return new String(arrbyte);
            }
            catch (Throwable thrown)
            {
                throw rethrow(thrown);
            }
        }

        @Override
        public final void onHeaders(Map responseHeaders)
        {
            // Headers not read.
        }

        /**
         * Rethrows any throwable without declaring it.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
        {
            throw (T) thrown;
        }
    }

    /**
     * Resets the manager's flag and hands control back to the manager.
     */
    static final class SendFinishedTask implements Runnable
    {
        private final SendAndForgetManager manager;

        SendFinishedTask(SendAndForgetManager manager)
        {
            super();
            this.manager = manager;
        }

        @Override
        public final void run()
        {
            manager.sending.set(false);
            manager.scheduleSend();
        }
    }
}
