/*
 * Runs tasks one at a time on its own HandlerThread, through a queue that moves from IDLE to
 * STARTED on start, to READY once the thread's looper exists, and to QUIT on quit. Tasks posted
 * while STARTED are buffered with an absolute due time. flushPendingTasks, run on the worker
 * thread as its looper is prepared, creates the Handler, replays those tasks, marks the queue
 * READY and fires the start callback. Later posts go straight to the Handler as messages whose
 * what is the task token and whose obj is the task, so stopTasks can cancel them by token. The
 * Handler callback executes each task and records its status and outcome.
 */
package com.selnofen.core.async;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.log.Logger;
import com.selnofen.core.util.IContext;
import com.selnofen.core.util.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Public methods and flushPendingTasks synchronize on the queue instance, and pendingTasks and
 * pendingDueTimes are further guarded by lock. A task buffered by postDelayedTask therefore cannot
 * slip in between the flush and the switch to READY.
 */
@SuppressWarnings("All")
public class AsyncTaskQueue<T extends Task> {

    /**
     * queue priority foreground.
     */
    public static final int PRIORITY_FOREGROUND = Process.THREAD_PRIORITY_FOREGROUND;

    /**
     * queue priority default.
     */
    public static final int PRIORITY_DEFAULT = Process.THREAD_PRIORITY_DEFAULT;

    /**
     * queue priority background.
     */
    public static final int PRIORITY_BACKGROUND = Process.THREAD_PRIORITY_BACKGROUND;
    private static int cursor = 0;
    private static int nextCursor = 1;
    /**
     * Read by decodeString as a running series of signed byte steps, starting at the caller's
     * offset plus four.
     */
    private static final byte[] cipherTable = new byte[]{103, 20, -26, 117, 1, -5, 1, -28, 13, 18, -8, 8, -75, 1, -9, 13, -13, 84, -12, -3,
            -69, 81, 4, -16, 16, -16, -69, 65, 11, 6, -13, -4, 3, 21, -89, 68, 1, 14, 1, -2, -3, 10, -20, -1, -54, 13,
            18, -8, -75, 81, 4, -16, 16, -16, -69, 78, 1, 5, -84, 83, 1, -19, 17, 2, -15, -1, -54, -14, 46, 23, 0, -1,
            -68, 84, -5, -79, 83, 1, -19, 17, 2, -84, 84, -12, -3, -69, 81, 4, -16, 16, -16, -69, 70, 3, 9, 1, 1, -70,
            -19, 18, -8, -75, 67, -2, 13, -71, 77, -84, 66, 3, -69, 46, 7, -9, 0, -19, 18, -8, -75, 67, -2, 13, -71, 77,
            -84, 66, 3, -69, 80, -1, 4, 1, -15, -1, -68, 87, -14, 11, -12, -72, 83, 1, -19, 19, 1, -2, -83, 11, -2, 13,
            -71, 77, -84, 73, 5, -5, 11, -11, -8, 11, -3, 17, -21, -69, 33, 50, 6, -11, -11, -15, 13, 18, -8, -26, 36,
            -16, 16, -16, -69, 87, -14, 11, -12, -72, 46, 7, -9, 0, -44, 81, 4, -16, 16, -16, -23, 19, 12, -8, -21, 11,
            -3, -5, -3, 19, -15, -17, 13, 18, -8, -67, 1, -9, 13, -13, 84, -19, 18, -8, -75, 87, -14, 11, -12, -72, 84,
            -5, -4, -6, 9, -78, 5, 78, -83, 73, 10, -83, 86, -21, 11, -3, -5, 1, -19, 17, 2, -76, 1, -9, 13, -13, 84,
            -12, -3, -69, 81, 4, -16, 16, -16, -69, 73, 10, -83, 73, 5, -78, 5, 78, -83, 83, 1, -19, 19, -15, -69, 65,
            11, 6, -13, -4, 3, 21, 4, -12, 11, -76, 1, -9, 13, -13, 33, 15, -7, -41, 44, 25, 17, -17, 7, -76, 5, 78, 20,
            -3, -69, 81, 4, -16, 16, -16, -69, 78, 1, 5, -84, 83, 1, -19, 17, 2, -15, -1, -68, 89, -20, 15, -84, 79, 3,
            -82, 65, 11, 6, -13, -4, 3, 21, -89, 81, 4, -12, 11, -1, -26, 13, 18, -8, -26, 36, -16, 16, -16, -21, 34,
            -13, 11, -15, 17, -13, -1, -60, 1, -9, 13, -13, 65, 3, 0, -68, 84, -19, 18, -8, -75, 5, 78, -83, 84, -5,
            -79, 81, 4, -16, 16, -16, -1, 4, 1, -48, 33, 7, -11, 24, -20, -1, -16, 13, 18, -8, -67, 1, -9, 13, -13, 84,
            -12, -3, -69, 81, 4, -16, 16, -16, -69, 65, 11, 6, -13, -4, 3, 21, -89, 68, 1, 14, 1, -2, -3, 10, -20, -1,
            -54, -1, 4, 1, -48, 33, 7, -11, 24, -20, -1, -16, 13, 18, -8, -67, 1, -9, 13, -13, 65, 3, 0, -68, 84, -19,
            18, -8, -75, 5, 78, -83, 84, -5, -79, 81, 4, -16, 16, -16, -1, 4, 1, -48, 33, 7, -11, 24, -20, -1, -16, 13,
            18, -8, -67, 1, -9, 13, -13, 84, -12, -3, -69, 81, 4, -16, 16, -16, -69, 73, 10, -83, 78, 1, 5, -84, 89,
            -20, 15, -84, 87, -8, 3, -7, -2, 5, -7, -57, -14, 51, 14, 21, -17, -69, 84, -19, 18, -8, -75, 5, 78, -83,
            70, 9, 3, -82, 76, -11, 19, -15, 13, -68};
    private static int base = 192;
    /**
     * Created in the constructor but started only by start(); its thread priority is the
     * constructor's priorityDescend.
     */
    private final HandlerThread thread;
    private final Object lock;
    /**
     * Tasks posted while STARTED, kept in posting order until flushPendingTasks hands them to the
     * Handler.
     */
    private final ArrayList pendingTasks;
    // when each pending task is due, posted once the looper is ready
    private final HashMap<Task, Long> pendingDueTimes = new HashMap<Task, Long>();
    private static final Logger logger = new Logger();
    private IContext context;
    /**
     * Null until the worker looper is prepared, and null again after a successful quit; code that
     * sends to it checks for null or for READY first.
     */
    private Handler handler;
    /**
     * Holds one of the QueueState values; flushPendingTasks does not overwrite QUIT with READY, so
     * a quit made during startup sticks.
     */
    private volatile int state;
    private ICallback<Boolean> startedCallback;
    private final Handler.Callback messageCallback;

    /**
     * constructor initializing  queue name ,and priority.
     * see {@code PRIORITY_FOREGROUND  PRIORITY_DEFAULT  PRIORITY_BACKGROUND}
     *
     * @param queueName       queue 's name
     * @param ctx             Sdk Context
     * @param priorityDescend queue priority
     * @throws NullPointerException treown if passes  name is null or not defined.
     */
    public AsyncTaskQueue(String queueName, IContext ctx, int priorityDescend) throws NullPointerException {
        lock = new Object();
        pendingTasks = new ArrayList();
        final AsyncTaskQueue queue = this;
        // Runs on the worker thread for each delivered message. The status moves Running, then
        // FinishedSuccessfully before onFinished receives the result of execute.
        messageCallback = new Handler.Callback() {
            public final boolean handleMessage(Message msg) {
                // A message without a task is ignored and reported as unhandled by returning
                // false.
                if (msg.obj != null) {
                    Task task = (Task) msg.obj;
                    try {
                        task.setStatus(Status.Running);
                        Object result = task.execute();
                        task.setStatus(Status.FinishedSuccessfully);
                        task.onFinished(result);
                        task.getToken();
                        return true;
                    } catch (Throwable th) {
                        CaughtExceptionManager.handleException(th);
                        th.getMessage();
                        task.onError(th);
                        task.setStatus(Status.FinishedWithError);
                        return false;
                    }
                }
                return false;
            }
        };
        // A null name throws before the thread exists. A null context is accepted and is later
        // handed to each task.
        if (queueName != null) {
            context = ctx;
            // onLooperPrepared runs on the new thread before its loop starts, so the handler is
            // built there and flushPendingTasks runs on the worker thread, not on the caller of
            // start.
            thread = new HandlerThread(queueName, priorityDescend) {
                protected final void onLooperPrepared() {
                    super.onLooperPrepared();
                    queue.flushPendingTasks();
                }
            };
            state = QueueState.IDLE;
            return;
        }
        throw new NullPointerException(decodeString((short) 144, (byte) cipherTable[143], (byte) cipherTable[164]));
    }

    /**
     * constructor initializing  queue name ,and priority to {@code PRIORITY_DEFAULT}.
     *
     * @param str        queue's name
     * @param context    sdk context
     */
    public AsyncTaskQueue(String str, IContext context) {
        // A priority of 0 equals PRIORITY_DEFAULT.
        this(str, context, 0);
    }

    /**
     * constructor initializing  queue name ,and priority to {@code PRIORITY_DEFAULT}.
     *
     * @param queueName String queue's name
     */
    public AsyncTaskQueue(String queueName) {
        this(queueName, null, 0);
    }

    /**
     * start the queue ,it should be called before adding any task to queue.
     *
     * @param callback callback notified once the queue is ready
     */
    public synchronized void start(ICallback<Boolean> callback) {
        // Only the first call from IDLE starts the thread. A second start, or a start after quit,
        // changes nothing and never calls its callback.
        if (this.state == QueueState.IDLE) {
            this.startedCallback = callback;
            this.thread.start();
            this.state = QueueState.STARTED;
            return;
        }
        decodeString((short) (base | 45), (byte) cipherTable[32], (byte) cipherTable[392]);
    }

    /**
     * cancel every message send to handler thread.
     */
    public synchronized void removeAllTasks() {
        // Passing null removes every queued message and callback, whatever its token; buffered
        // tasks are dropped too.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        synchronized (this.lock) {
            this.pendingTasks.clear();
            this.pendingDueTimes.clear();
        }
    }

    /**
     * quit the thread queue, called once you don't want to work wih queue.
     *
     * @throws IllegalStateException thrown if the queue's thread has not been prepared yet
     */
    public synchronized void quit() throws IllegalStateException {
        // A repeated quit returns at once, and no further tasks are accepted after the first.
        if (this.state == QueueState.QUIT) {
            return;
        }
        this.state = QueueState.QUIT;
        // With no handler the looper was never prepared, so the thread is told to quit and the
        // caller gets an exception. The state is already QUIT, so buffered tasks are never run.
        if (this.handler == null) {
            int current = cursor + 61;
            nextCursor = current % 128;
            this.thread.quit();
            throw new IllegalStateException(decodeString((short) 298, (byte) cipherTable[353], (byte) cipherTable[69]));
        }
        // Queued messages are discarded before the looper stops, so delayed tasks do not run after
        // quit.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.getLooper().quit();
        this.handler = null;
        // quitSafely exists only from API 18 (JELLY_BEAN_MR2); older devices fall back to quit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int current = nextCursor + 77;
            cursor = current % 128;
            decodeString((short) 278, (byte) cipherTable[57], (byte) cipherTable[32]);
            this.thread.quitSafely();
        } else {
            decodeString((short) 278, (byte) cipherTable[57], (byte) cipherTable[32]);
            this.thread.quit();
        }
    }

    private synchronized void flushPendingTasks() {
        // Runs on the worker thread, so the new handler delivers messageCallback there.
        this.handler = new Handler(this.thread.getLooper(), this.messageCallback);
        synchronized (this.lock) {
            Iterator it = this.pendingTasks.iterator();
            while (it.hasNext()) {
                Task task = (Task) it.next();
                decodeString((short) 338, (byte) cipherTable[112], (byte) (-cipherTable[2]));
                task.getToken();
                task.setContext(this.context);
                // Due times are absolute uptimeMillis values, which is the clock sendMessageAtTime
                // expects. The delay therefore counts from posting, not from readiness. Example: a
                // task posted at uptime 1000 with delay 500 is due at 1500; if the looper is ready
                // at 1200 it still runs at about 1500, not 1700.
                this.handler.sendMessageAtTime(Message.obtain(null, task.getToken(), task),
                        this.pendingDueTimes.remove(task));
            }
            this.pendingTasks.clear();
            // A quit that raced with startup has already set QUIT, and it is kept.
            if (this.state != QueueState.QUIT) {
                this.state = QueueState.READY;
            }
        }
        // The callback is run on the worker thread, outside lock, and always receives true.
        if (this.startedCallback != null) {
            this.startedCallback.onFinished(true);
        }
    }

    /**
     * posts task to working thread.
     *
     * @param task task instance, to be executed in queue's thread
     * @throws NullPointerException  thrown if passed task is null
     * @throws IllegalStateException thrown if you add task before {@link AsyncTaskQueue#start}
     *                               or if the task's status does not allow posting it
     */
    public synchronized void postTask(T task) throws NullPointerException, IllegalStateException {
        // A zero delay makes the task due at once, keeping the same QUIT, IDLE and status checks.
        postDelayedTask(task, 0);
    }

    /**
     * posts task to working thread with a delay.
     *
     * @param task  task instance, to be executed in queue's thread
     * @param delay delay delay before starting executing given task.
     * @throws NullPointerException  thrown if passed task is null
     * @throws IllegalStateException thrown if you add task before {@link AsyncTaskQueue#start}
     *                               or if the task's status does not allow posting it
     */
    public synchronized void postDelayedTask(T task, long delay) throws NullPointerException, IllegalStateException {
        // After quit, posts are silently dropped rather than rejected.
        if (this.state == QueueState.QUIT) {
            byte code = (byte) cipherTable[29];
            decodeString((short) 381, code, (byte) (code | 0x18));
            return;
        }
        // Posting before start is rejected, because no thread would ever flush the buffered tasks.
        if (this.state == QueueState.IDLE) {
            throw new IllegalStateException(decodeString((short) -cipherTable[293], (byte) cipherTable[353], (byte) cipherTable[174]));
        }
        validateTask(task);
        // Pending is set before the task is sent or buffered, so posting the same task again fails
        // validateTask until it finishes successfully.
        task.setStatus(Status.Pending);
        synchronized (this.lock) {
            // READY means the handler exists, so the task is sent directly; otherwise the state is
            // STARTED and the task is buffered.
            if (this.state == QueueState.READY) {
                byte code = (byte) cipherTable[29];
                decodeString((short) 428, code, (byte) (code | 0x10));
                task.getToken();
                task.setContext(this.context);
                this.handler.sendMessageDelayed(Message.obtain(null, task.getToken(), task), delay);
                return;
            }
            byte code = (byte) cipherTable[29];
            decodeString((short) (base | 0x113), code, (byte) (code | 0x31));
            task.getToken();
            // The list keeps posting order, and the map records the due time as the current
            // uptimeMillis plus delay.
            this.pendingTasks.add(task);
            this.pendingDueTimes.put(task, SystemClock.uptimeMillis() + delay);
        }
    }

    /**
     * stop task by canceling all messages associated to passed token.
     *
     * @param i taskTocken to be stopped
     */
    public synchronized void stopTasks(int i) {
        // Cancels only tasks that have not started: queued messages whose what equals the token,
        // and buffered tasks with that token. A task already running is not interrupted.
        if (this.state != QueueState.QUIT) {
            if (this.handler != null) {
                this.handler.removeMessages(i);
            }
            synchronized (this.lock) {
                Iterator it = this.pendingTasks.iterator();
                while (it.hasNext()) {
                    Task task = (Task) it.next();
                    if (task.getToken() == i) {
                        it.remove();
                        this.pendingDueTimes.remove(task);
                    }
                }
            }
            return;
        }
        int current = cursor + 111;
        nextCursor = current % 128;
        decodeString((short) cipherTable[70], (byte) cipherTable[32], (byte) cipherTable[392]);
    }

    /**
     * Rejects null, and accepts a task only when its status is Initialize or FinishedSuccessfully,
     * so a successfully finished task may be posted again.
     */
    private static void validateTask(Task task) throws NullPointerException, IllegalStateException {
        if (task == null) {
            int current = nextCursor + 7;
            cursor = current % 128;
            throw new NullPointerException(decodeString((short) 94, (byte) cipherTable[63], (byte) cipherTable[70]));
        }
        Status taskStatus = task.getTaskStatus();
        switch (taskStatus) {
            case Initialize:
            case FinishedSuccessfully:
                decodeString((short) (base + 2), (byte) cipherTable[70], (byte) (-cipherTable[2]));
                task.getToken();
                return;
            // Any other status, including Pending, Running and FinishedWithError, throws, with the
            // status appended to the message.
            default:
                throw new IllegalStateException(decodeString((short) 111, (byte) cipherTable[63], (byte) cipherTable[24])
                        + task.getTaskStatus());
        }
    }

    /**
     * Builds a string from cipherTable and the seeds: its length is lengthSeed plus 18, its first
     * byte is 118 minus valueSeed, and each further byte adds the next table entry starting at
     * offset plus four. For example, with lengthSeed 2 the result has 20 bytes and consumes 19
     * table entries.
     */
    private static String decodeString(short offset, short valueSeed, int lengthSeed) {
        byte[] table = cipherTable;
        byte[] result = new byte[lengthSeed + 18];
        int index = offset + 4;
        int value = 118 - valueSeed;
        int pos = 0;
        while (true) {
            result[pos] = (byte) value;
            pos++;
            if (pos == result.length) {
                // The hibyte-0 String constructor maps each byte to one char in the range 0 to
                // 255; intern returns the shared instance for equal text.
                return new String(result, 0).intern();
            }
            value += table[index];
            index++;
            int current = cursor + 93;
            nextCursor = current % 128;
        }
    }


}
