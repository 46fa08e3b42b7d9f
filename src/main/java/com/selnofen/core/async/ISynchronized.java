package com.selnofen.core.async;

public interface ISynchronized {

    /**
     * causes the current threat to wait until another thread causes the {@code notify} method or timeout.
     *
     * @param timeout timeout in milliseconds
     */
    void doWait(long timeout);

    /**
     * notifying the current lock monitor.
     *
     */
    void doNotify();

    /**
     * causes the current thread to wait until another thread invokes the {@code notify} method.
     *
     */
    void doWait();
}
