package com.selrotor.core.async;

import com.selrotor.core.util.IContext;
import com.selrotor.core.util.Status;

/**
 * A feature that runs in an asynchronous model. A {@link Task} is identified
 * by its Token ({@link Task#getToken()}) and tracks its changing status
 * ({@link Task#getTaskStatus()}).
 * 
 *         execute function is the actually working function that will be called
 *         by the thread pool, or any other execution mechanism.
 */
public abstract class Task<R> extends ICallback<R> {

	private final int token;
	private Status status;
	private long startTime;
	private long totalDuration;
	private long runDuration;
	private long runStartTime;
	private IContext context;

	public Task(int token) {
		this(token, null);
	}

	public Task(int token, IContext ctx) {
		this.token = token;
		this.context = ctx;
		status = Status.Initialize;
		startTime = System.currentTimeMillis();
	}

	/**
	 * Set a IContext context to this task.
	 */
	public void setContext(IContext context) {
		this.context = context;
	}

	public IContext getContextSdk() {
		return context;
	}

	/**
	 * 
	 * @return the token that identify what will be the operation of the task
	 *         and with which Tag to push it to execution pool.
	 */
	public int getToken() {
		return token;
	}

	/**
	 * Set the current status of the task (Pending / Running / Finished
	 * / FinishedWithError) and update its timings.
	 */
	final void setStatus(Status status) {
		this.status = status;
		long now = System.currentTimeMillis();
		/*
		 * First calculate total time that took, if task was PENDING, startTime
		 * will be refreshed upon.
		 */
		if (status == Status.FinishedSuccessfully
				|| status == Status.FinishedWithError) {
			totalDuration = now - startTime;
			runDuration = now - runStartTime;
		} else if (status == Status.Pending) {
			startTime = now;
		} else if (status == Status.Running) {
			runStartTime = now;
		}

	}

	final long getTotalDuration() {
		return totalDuration;
	}

	final long getRunDuration() {
		return runDuration;
	}

	/**
	 * 
	 * @return the current status of the task.
	 */
	public Status getTaskStatus() {
		return status;
	}

	/**
	 * This is the function to be implemented by the task. It will be the actual
	 * function that performs the task, including any kind of blocking
	 * operation.
	 * 
	 * @return result of the task function, or null
	 */
	public abstract R execute();
}
