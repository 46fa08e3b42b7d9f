package com.selnofen.core.async;

/**
 * The callback is used to handle finnishing currently posted tasks, or to handle failing
 * of the posted tasks.
 */
public interface ICallback<T> {

    /**
     * called upon successful finnishing a task. sometimes it need to pass some
     * aurgument.
     *
     * @param argument parameter to be passed when finnishing a task.
     */
    void onFinished(T argument);

    /**
     * called when a task is failed due to any exception, like {@link NullPointerException}
     * or any other caught exception.
     *
     * @param t Throwable failure exception .
     */
    void onError(Throwable t);

}
