/*
 * Base for a unit of work that produces an R from execute and carries a fixed token, an optional
 * IContext and a Status. setStatus turns status changes into timestamps: Pending resets startTime,
 * Running records startedTime, and either finished status fills totalDuration and runDuration from
 * them.
 */
package com.selnofen.core.async;

import com.selnofen.core.util.IContext;
import com.selnofen.core.util.Status;

@SuppressWarnings("All")
public abstract class Task<R> implements ICallback<R> {
    private final int token;
    private IContext context;
    private Status status;
    private long startTime;
    private long runDuration;
    private long totalDuration;
    private long startedTime;

    /**
     * constructor initializing  task's tockn number ,and context.
     *
     * @param _token       task's token number
     * @param _contextSDK Sdk Context
     */
    public Task(final int _token, final IContext _contextSDK) {
        this.token = _token;
        this.context = _contextSDK;
        this.status = Status.Initialize;
        // Set here so totalDuration has a base even if the task never passes through Pending.
        this.startTime = System.currentTimeMillis();
    }

    /**
     * constructor initializing  task's tockn number , and context to null.
     *
     * @param _token task's token number
     */
    public Task(final int _token) {
        this(_token, null);
    }

    public void setContext(final IContext _contextSDK) {
        this.context = _contextSDK;

    }

    public IContext getContextSdk() {
        return context;
    }

    public int getToken() {
        return this.token;
    }

    /**
     * Package-private, so only classes in this package drive the status. For example, Pending at
     * 1000, Running at 1200 and FinishedSuccessfully at 1500 give totalDuration 500 and
     * runDuration 300; without Running, startedTime stays 0 and runDuration becomes the full clock
     * value.
     */
    final void setStatus(final Status _status) {
        this.status = _status;
        final long currentTime = System.currentTimeMillis();
        if (status == Status.FinishedSuccessfully || status == Status.FinishedWithError) {
            start(currentTime);
        } else if (status == Status.Pending) {
            pending(currentTime);
        } else if (status == Status.Running) {
            this.startedTime = currentTime;
        }
    }

    public Status getTaskStatus() {
        return status;
    }

    public abstract R execute();

    private void pending(long startTime) {
        this.startTime = startTime;
    }

    private void start(long submit) {
        totalDuration = submit - startTime;
        runDuration = submit - startedTime;
    }
}
