package com.selnofen.core.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.selnofen.core.Exceptions.CaughtExceptionManager;

/**
 * This Class holds a {@link Handler} with the looper of NetworkManager worker thread.
 * 
 * On this thread the {@link com.selnofen.core.volley.RequestQueue} of the manager is created and started,
 * using the Handler to deliver the responses.
 *
 */
final class NetworkManager$1 extends HandlerThread
{
	private NetworkManager manager;
	private Context context;
	NetworkManager$1(NetworkManager manager,String threadName,Context context)
	{
		super(threadName);
		this.manager=manager;
		this.context=context;
	}

	/**
	 * {@inheritDoc HandlerThread#onLooperPrepared()}
	 */
	@Override
	protected final void onLooperPrepared()
	{
		super.onLooperPrepared();

		/**
		 * The handler used to handle all the post() and so.
		 */
		this.manager.handler= new Handler(this.manager.workerThread.getLooper());

		try
		{
			this.manager.requestQueue = NetworkManager.createRequestQueue(this.manager, this.context);

			this.manager.requestQueue.start();

			this.manager.running = true;
		}

		catch(Throwable ex)
		{
			CaughtExceptionManager.handleException(ex);
		}
	}
}
