package com.selnofen.core.async;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.log.Logger;

@SuppressWarnings("All")
public class SynchronizeSemaphore implements ISynchronized {
    private final Object lock = new Object();

    static {
        new Logger();
    }

    /**
     * causes the current thread to wait with timeout given , or until another thread invokes the {@code notify} method.
     *
     * @param timeOut timeout in milliseconds
     */
    @Override
    public void doWait(long timeOut) {
        synchronized (lock) {
            try {
                lock.wait(timeOut);
            } catch (InterruptedException e) {
                CaughtExceptionManager.handleException(e);
                e.getMessage();
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * notifies the current lock monitor.
     *
     */
    @Override
    public void doNotify() {
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * causes the current thread to wait, until another thread invokes the {@code notify}.
     *
     */
    @Override
    public void doWait() {
        synchronized (lock) {
            try {
                lock.wait();
            } catch (InterruptedException e) {
                CaughtExceptionManager.handleException(e);
                e.getMessage();
                Thread.currentThread().interrupt();
            }
        }
    }
}
