package com.selnofen.core.Exceptions;

/**
 * interface describing handler for exception caught in queue working
 * threads.
 */
public interface ICaughtExceptionHandler {
    /**
     * handle exception.
     *
     * @param throwable throwable exception
     */
    void handleException(Throwable throwable);
}
