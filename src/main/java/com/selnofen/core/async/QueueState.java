/*
 * Integer constants for the four states of an AsyncTaskQueue.
 */
package com.selnofen.core.async;

/**
 * states of an {@link AsyncTaskQueue}.
 */
final class QueueState {
    public static final int IDLE = 1;
    public static final int STARTED = 2;
    public static final int READY = 3;
    public static final int QUIT = 4;

    protected QueueState() {
    }
}
