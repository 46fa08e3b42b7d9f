/*
 * Receives each throwable that CaughtExceptionManager2 delivers on its background thread.
 */
package com.selrotor;

public interface ICaughtExceptionHandler2
{
    public void handleException(Throwable throwable);
}
