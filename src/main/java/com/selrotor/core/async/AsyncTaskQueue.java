/*
 * Runs tasks one at a time on a dedicated handler thread, each at its due time. The queue moves
 * from CREATED to STARTED to RUNNING and finally QUIT. start launches the thread, and once its
 * looper is prepared, initHandler builds the handler, sends every task posted in the meantime at
 * its recorded due time, and reports true to the start callback. postDelayedTask sends straight to
 * the handler when RUNNING and otherwise stores the task under lock. The handler callback executes
 * each task and records its status, while stopTasks and removeAllTasks cancel work by token or
 * entirely.
 */
package com.selrotor.core.async;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.strings.cipher.StringCipher;
import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.IContext;
import com.selrotor.core.util.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AsyncTaskQueue<T extends Task> {
    /**
     * Guards tasks and taskDueTimes; in every method here it is taken while already holding the
     * queue's own monitor, so both locks are always acquired in the same order.
     */
    private final Object lock = new Object();
    /**
     * Holds tasks posted while STARTED but before the handler exists, in posting order;
     * initHandler drains it and clears it.
     */
    private final List<T> tasks = new ArrayList<T>();
    // when each queued task is due, posted once the handler is ready
    private final HashMap<T, Long> taskDueTimes = new HashMap<T, Long>();

    private final HandlerThread thread;
    private ICallback<Boolean> callback;
    private final Handler.Callback handlerCallback;

    /**
     * Stays null until the looper is prepared, and becomes null again after quit.
     */
    private Handler handler;
    private IContext context;
    /**
     * Written on the handler thread by initHandler and read by callers on other threads, hence
     * volatile.
     */
    private volatile QueueState state;

    public static final int PRIORITY_FOREGROUND = Process.THREAD_PRIORITY_FOREGROUND;
    public static final int PRIORITY_BACKGROUND = Process.THREAD_PRIORITY_BACKGROUND;
    public static final int PRIORITY_DEFAULT = Process.THREAD_PRIORITY_DEFAULT;

    private static final ILogger logger = new Logger();

    // Key and encoded characters read by decodeString
    private static long stringKey = 5299405519315661135L;
    private static char[] stringData = new char[]{};

    public AsyncTaskQueue(String name) {
        this(name, null, PRIORITY_DEFAULT);
    }

    public AsyncTaskQueue(String name, IContext context) {
        this(name, context, PRIORITY_DEFAULT);
    }

    /**
     * The callback is built before the name check, but a null name still throws before any thread
     * is created; priority goes straight to HandlerThread, for example PRIORITY_BACKGROUND.
     */
    public AsyncTaskQueue(String name, IContext context, int priority) throws NullPointerException {
        handlerCallback = new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message msg) {
                boolean result;

                // A message without a task returns false, which lets Handler fall back to its own
                // handleMessage.
                if (msg.obj == null) {
                    result = false;
                    // the decoded text is not used further
                    decodeText(new int[]{}, 30).intern();
                } else {
                    Task task = (Task) msg.obj;
                    try {
                        // Status is set to Running before execute and to FinishedSuccessfully
                        // before onFinished, so onFinished already sees a finished task; on
                        // failure, onError runs before FinishedWithError is set.
                        task.setStatus(Status.Running);
                        Object retValue = task.execute();

                        task.setStatus(Status.FinishedSuccessfully);

                        task.onFinished(retValue);

                        result = true;

                        decodeText(new int[]{}, 21).intern();
                        String.format(decodeText(new int[]{}, 30).intern(), task.getToken(), task.getTotalDuration(), task.getRunDuration());
                    } catch (Throwable throwable) {
                        // The failure is wrapped with a message built from the token and the total
                        // and run durations, keeping the original throwable as its cause.
                        String errorMessage = String.format(decodeText(new int[]{}, 30).intern(), task.getToken(), task.getTotalDuration(), task.getRunDuration());
                        CaughtExceptionManager.handleException(new Exception(errorMessage, throwable));

                        decodeText(new int[]{}, 17).intern();

                        task.onError(throwable);

                        task.setStatus(Status.FinishedWithError);

                        result = false;
                    }
                }

                return result;
            }

            private final int[] key = {};

            // Decodes pairs of ints into four characters each with a copy of the key
            private String decodeText(int[] data, int length) {
                char[] block = new char[4];
                // Each int yields two chars, high 16 bits first, so the buffer is twice
                // data.length; data must have an even length, since every step reads data[i + 1].
                char[] chars = new char[data.length << 1];
                // Each call decrypts with its own copy, so any change decrypt makes to the key
                // array stays local to that call.
                int[] keyCopy = key.clone();
                for (int i = 0; i < data.length; i += 2) {
                    block[0] = (char) (data[i] >> 16);
                    block[1] = (char) data[i];
                    block[2] = (char) (data[i + 1] >> 16);
                    block[3] = (char) data[i + 1];
                    StringCipher.decrypt(block, keyCopy, false);
                    chars[i << 1] = block[0];
                    chars[(i << 1) + 1] = block[1];
                    chars[(i << 1) + 2] = block[2];
                    chars[(i << 1) + 3] = block[3];
                }
                // Trims the padded output, so for example 4 ints give 8 chars, and a length of 5
                // keeps the first 5.
                return new String(chars, 0, length);
            }
        };

        if (name == null) {
            throw new NullPointerException(decodeString(0, 51, '\u78a7').intern());
        }

        this.context = context;
        this.thread = new HandlerThread(name, priority) {
            @Override
            protected final void onLooperPrepared() {
                // Runs on the new thread; any failure in initHandler goes to the exception manager
                // instead of ending the thread.
                try {
                    super.onLooperPrepared();
                    initHandler();
                } catch (Throwable t) {
                    CaughtExceptionManager.handleException(t);
                }
            }
        };
        state = QueueState.CREATED;
    }

    public synchronized void start(ICallback<Boolean> callback) {
        // Only the first call in CREATED starts the thread and keeps its callback; later calls
        // change nothing.
        if (state == QueueState.CREATED) {
            this.callback = callback;
            thread.start();
            state = QueueState.STARTED;
        } else {
            decodeString(51, 42, '\u6ea4').intern();
        }
    }

    public synchronized void removeAllTasks() {
        // Passing null removes every pending message; the stored pre-handler tasks are cleared
        // separately under lock.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        synchronized (lock) {
            tasks.clear();
            taskDueTimes.clear();
        }
    }

    public synchronized void quit() throws IllegalStateException {
        // Repeated calls do nothing. State becomes QUIT first, so later posts are ignored even
        // while shutdown is in progress.
        if (state != QueueState.QUIT) {
            state = QueueState.QUIT;

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.getLooper().quit();
                handler = null;

                // quitSafely exists from API 18, so older devices use quit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    decodeString(134, 21, '\u12b0').intern();
                    thread.quitSafely();
                } else {
                    decodeString(134, 21, '\u12b0').intern();
                    thread.quit();
                }
            } else {
                // With no handler yet, for example when never started or quit before the looper is
                // ready, the thread is still told to quit and then the exception is thrown, with
                // state already QUIT.
                thread.quit();
                throw new IllegalStateException(decodeString(93, 41, '\0').intern());
            }
        }
    }

    private synchronized void initHandler() {
        // Synchronized, so it waits for any post in progress on another thread before draining the
        // stored tasks.
        handler = new Handler(thread.getLooper(), handlerCallback);
        synchronized (lock) {
            for (T task : tasks) {
                try {
                    decodeString(155, 44, '\u2745').intern();
                    task.setContext(context);
                    // remove both consumes and supplies the absolute due time: a task posted at
                    // uptime 1000 with delay 500 is sent for 1500 whenever the handler appears,
                    // and a past time delivers at once.
                    handler.sendMessageAtTime(Message.obtain(null, task.getToken(), task), taskDueTimes.remove(task));
                } catch (Throwable t) {
                    CaughtExceptionManager.handleException(t);
                }
            }
            tasks.clear();

            // A quit that raced ahead is not overwritten by RUNNING.
            if (state != QueueState.QUIT) {
                state = QueueState.RUNNING;
            }
        }
        // The callback runs on the handler thread, outside the lock.
        if (callback != null) {
            callback.onFinished(true);
        }
    }

    public synchronized void postTask(T task) throws NullPointerException, IllegalStateException {
        postDelayedTask(task, 0L);
    }

    public synchronized void postDelayedTask(T task, long delayMills) throws NullPointerException, IllegalStateException {
        // Order matters: a quit queue silently ignores even a null task, while CREATED throws
        // because no thread exists yet.
        if (state == QueueState.QUIT) {
            decodeString(199, 48, '\0').intern();
        } else if (state == QueueState.CREATED) {
            throw new IllegalStateException(decodeString(247, 54, '\0').intern());
        } else {
            if (task == null) {
                throw new NullPointerException(decodeString(456, 18, '\0').intern());
            } else {
                // Only fresh or successfully finished tasks may be posted, so a finished task can
                // be reposted; Pending, Running or errored tasks throw with their status in the
                // message.
                switch (task.getTaskStatus()) {
                    case Initialize:
                    case FinishedSuccessfully:
                        decodeString(474, 44, '\u0612').intern();
                        task.setStatus(Status.Pending);

                        synchronized (lock) {
                            // RUNNING guarantees the handler is set; otherwise the delay is turned
                            // into an absolute uptime now, so it counts from posting and not from
                            // handler start.
                            if (state == QueueState.RUNNING) {
                                decodeString(301, 40, '\0').intern();
                                task.setContext(context);
                                handler.sendMessageDelayed(Message.obtain(null, task.getToken(), task), delayMills);
                            } else {
                                decodeString(341, 73, '\ub4d8').intern();
                                tasks.add(task);
                                taskDueTimes.put(task, SystemClock.uptimeMillis() + delayMills);
                            }
                        }
                        break;
                    default: {
                        String errText = decodeString(518, 34, '\u9115').intern() + task.getTaskStatus();
                        throw new IllegalStateException(errText);
                    }
                }
            }
        }
    }

    public synchronized void stopTasks(int taskId) {
        if (state == QueueState.QUIT) {
            decodeString(414, 42, '\u7d3e').intern();
        } else {
            // tasks are posted with their token as the message's what
            if (handler != null) {
                // Removes every message whose what equals taskId, including several tasks sharing
                // a token, but a task already executing is not interrupted.
                handler.removeMessages(taskId);
            }
            // tasks queued before the handler is ready are dropped from the queue
            synchronized (lock) {
                for (Iterator<T> it = tasks.iterator(); it.hasNext(); ) {
                    T task = it.next();
                    if (task.getToken() == taskId) {
                        it.remove();
                        taskDueTimes.remove(task);
                    }
                }
            }
        }
    }

    // Decodes a run of characters from stringData with the key and a seed
    private static String decodeString(int offset, int length, char seed) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringData[offset + i] ^ i * stringKey ^ seed);
        }
        return new String(chars);
    }
}
