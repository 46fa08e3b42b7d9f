/*
 * Specializes IBaseCallback so that errors are reported as Throwable.
 */
package com.selrotor.core.async;

public abstract class ICallback<T> implements IBaseCallback<T, Throwable> {

}
