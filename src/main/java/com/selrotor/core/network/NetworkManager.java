/*
 * Keeps a registry of named network managers, each owning a Volley-style request queue that runs
 * its deliveries on its own handler thread. Callers create or look up a manager by key through the
 * synchronized static methods, call start with a Context before queueing, and call stop to tear it
 * down. start builds the HTTP stack, disk cache and queue. addToRequestQueue drops requests while
 * not started and stamps each one with a tag, no caching, a retry policy and an error callback.
 * Keys, tags, thread names and reflection targets come from decryptString reading a shared char
 * table.
 */
package com.selrotor.core.network;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.ICallback;
import com.selrotor.core.async.SuccessCallback;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.messaging.LocalMessageReceiver;
import com.selrotor.core.messaging.LocalMessagesManager;
import com.selrotor.core.volley.DefaultRetryPolicy;
import com.selrotor.core.volley.ExecutorDelivery;
import com.selrotor.core.volley.Request;
import com.selrotor.core.volley.RequestQueue;
import com.selrotor.core.volley.toolbox.BasicNetwork;
import com.selrotor.core.volley.toolbox.DiskBasedCache;
import com.selrotor.core.volley.toolbox.HttpClientStack;
import com.selrotor.core.volley.toolbox.HttpStack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A Network Manager instance
 * created from app context provides access to a live
 * network access which can be used from any point in the app, 
 * providing a single point of feeding requests to the Http 
 * stack
 */
public class NetworkManager implements INetworkManager{
	
	// Default values
	protected static final String USER_AGENT = "CoreUtils/0";
	protected static final String defaultUniqueIdentifier = "Default";
	
	public final static String CERTIFICATE_CHANGE_KEY = "";
	
	protected final static ILogger logger  = new Logger();

	/**
	 * Every access goes through static synchronized methods, so lookups, inserts and the
	 * stopAll/startAll loops run under the class lock.
	 */
	private static final Map<String,INetworkManager> instances = 
			new HashMap<String,INetworkManager>();
	
	/**
	 * Both flags are volatile because isRunning, isStarted and addToRequestQueue read them without
	 * holding the instance lock.
	 */
	private volatile boolean started = false;
	private volatile boolean starting = false;
	protected final String uniqueKey;
	private Handler handler;
	private HandlerThread handlerThread;
	protected Context ctx;
	private RequestQueue mRequestQueue;
	private AndroidHttpClient httpClient;
	
	/**
	 * onReceive does nothing; assignTo registers this receiver with the same decoded action that
	 * start uses.
	 */
	private LocalMessageReceiver receiver = new LocalMessageReceiver() {
		
		@Override
		public void onReceive(Context localContext, Intent mIntent) {
		}
		
		@Override
		public void assignTo(LocalMessagesManager messageManager) {
			messageManager.registerReceiver(
					this, new IntentFilter(
							decryptString(210, 36, '\u060a').intern()));
		}
	};
	
	private static long xorKey = 8536311461070811001L;
	private static char[] encodedChars = "".toCharArray();

	protected NetworkManager(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}


	/**
	 * A null key becomes a decoded default key. An existing entry is returned instead of replaced,
	 * so repeated calls with one key share a single manager.
	 */
	public static synchronized INetworkManager createInstance(String uniqueKey) {
		
		if (uniqueKey == null) {
			uniqueKey =
					decryptString(16, 7, '\uf421').intern();
		}	
        
		INetworkManager result;
		if(!instances.containsKey(uniqueKey)) {
			
			// No instance for uniqueKey yet, create and register it
			result = new NetworkManager(uniqueKey)	;
			instances.put(uniqueKey, result)	;
			
		} else
			result = getInstance(uniqueKey)	;
		return result;
	}
	
	/**
	 * Returns null when no manager is registered under the key.
	 */
	public static synchronized INetworkManager getInstance(String uniqueKey) {
		
		if (uniqueKey == null) {
			uniqueKey = 
					decryptString(16, 7, '\uf421').intern();
		}
		
		return instances.get(uniqueKey);
	}

	/**
	 * Only unregisters the manager; it is not stopped, so a running queue and thread keep going
	 * unless stop is called.
	 */
	public static synchronized INetworkManager removeInstance(String uniqueKey) {
		
		if (uniqueKey == null) {
			uniqueKey = 
					decryptString(16, 7, '\uf421').intern();
		}
		
		return instances.remove(uniqueKey);
	}


	public String getUniqueKey() {
		return uniqueKey;
	}

	public static synchronized void stopAll() {
		for(INetworkManager networkManager : instances.values()) {
			networkManager.stop();	
		}		
	}
	
	public static synchronized void startAll(Context context) {
		for(INetworkManager networkManager : instances.values()) {
			networkManager.start(context);		
		}
	}

	@Override
	public synchronized void start(Context context) 
			throws NullPointerException {
		
		start(context, null);
	}

	/**
	 * A call made while another start is in progress, with starting true and started false, is
	 * ignored and its callback is never invoked.
	 */
	@Override
	public synchronized void start(Context context, SuccessCallback<Boolean> startedCallback)
			throws NullPointerException {
		
		// A null context is rejected before any state changes.
		if(context == null)
			throw new NullPointerException(
					decryptString(77, 21, '\u4c3f').intern());

		else if(started)
		{
			if (startedCallback != null) {
				startedCallback.onFinished(Boolean.TRUE);				
			}
		} else if(!starting) {
			
			starting = true;
			this.ctx = context;
			// If the thread cannot be created, handler stays null and deliveries fall back to the
			// main looper below.
			try {
				handlerThread = new HandlerThread(
						decryptString(145, 12, '\0').intern()+
						uniqueKey);
				handlerThread.start();
				handler = new Handler(handlerThread.getLooper());
			} catch (Throwable t) {
				CaughtExceptionManager.handleException(t);
			}
			
			try {
				File cacheDir = new File(context.getCacheDir(), 
						decryptString(372, 9, '\ub55c').intern());
				HttpStack stack = createHttpStack(context);
				BasicNetwork network = new BasicNetwork(stack);
				ExecutorDelivery delivery = new ExecutorDelivery( handler == null ?
						new Handler(Looper.getMainLooper()) : handler);
				// The queue gets a disk cache under a subfolder of the app cache dir, the HTTP
				// stack, 4 network dispatchers and the chosen delivery.
				mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), network, 4, 
						delivery);
				
				mRequestQueue.start();
				// started is set before the receiver is registered. If registration throws,
				// started stays true, starting is reset and the callback is skipped.
				started = true;
				starting = false;
				LocalMessagesManager localInstance = 
						LocalMessagesManager.getInstance(context);
				
				localInstance.registerReceiver(getReceiver(),
						new IntentFilter(decryptString(210, 36, '\u060a').intern()));
				
				if (startedCallback != null)
					startedCallback.onFinished(Boolean.TRUE);
				
			} catch (Throwable t) {
				CaughtExceptionManager.handleException(t);
				// Clearing starting lets a later call retry the start.
				starting = false;
			}
			
		}
	}
	
	protected LocalMessageReceiver getReceiver() {
		return receiver;
	}
	
	public boolean isRunning() {
		return started;
	}

	@Override
	public synchronized void stop() {
		
		// started is cleared first so new requests are rejected while resources close. Each field
		// is nulled so a later start rebuilds everything.
		started = false;
		if(httpClient != null) {
			httpClient.close();
			httpClient = null;
		}
		
		if(mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		
		if(handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
		
		starting = false;
	}
	
	/**
	 * Adds a request to the pending request queue
	 * @param request - the Request for data retrieval
	 * @param tag - tag for batch cancelling
	 */
	@Override
	public<T, P extends Request<T>> void addToRequestQueue(
			IRequest<T, P> request, String tag) {
		
		// Requests given before start or after stop are discarded with no callback.
		if(!started) {
			return;
		}
		
		try {
			if(TextUtils.isEmpty(tag)) {
				// A null or empty tag becomes the same default tag that the one-argument overload
				// uses, so cancelPendingRequests with that tag reaches them.
				tag = decryptString(333, 11, '\u9478').intern();
			}
			
			request.setRequestTag(tag);
			request.setRequestShouldCache(false);
			// 30000 ms initial timeout, one retry, backoff multiplier 1.0.
			request.setRequestRetryPolicy(
					new RetryPolicyAdapter<>(
							new DefaultRetryPolicy(
									30000, 1, 1.0F)));
			request.setErrorCallback(getNetworkErrorCallback());
			
			// Add to request queue passing a VolleyRequest
			mRequestQueue.add(request.getRequest());	

		} catch (Exception e) {
			// Failures while configuring or enqueueing go to CaughtExceptionManager and never
			// reach the caller.
			CaughtExceptionManager.handleException(e);
		}
	}

	/**
	 * Subclasses override this; the default null leaves requests without a network error callback.
	 */
	protected ICallback<Exception> getNetworkErrorCallback() {
		return null;
	}

	@Override
	public<T, P extends Request<T>> void addToRequestQueue(
			IRequest<T, P> request) {
		
		addToRequestQueue(request, decryptString(333, 11, '\u9478').intern());
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public void cancelPendingRequests(String tag) {
		
		// Before start or after stop the queue is null and nothing is cancelled.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}	
	}
	
	/**
	 * Override this method implementation to support customized HTTP client being
	 * used by the internal Volley mechanism, defaults to {@link AndroidHttpClient}
	 */
	protected HttpStack createHttpStack(Context context) {
		
		// This decoded default is kept when the lookup below throws NameNotFoundException.
		String userAgent = 
				decryptString(381, 11, '\u69ca').intern();
		try {
			String packageName;
			Object packageManager;
			Object info;
			// The first two reflective calls take no arguments and run on the context. The third
			// runs on the second result, passing the first result and 0.
			try {
				packageName = (String) Class.forName(decryptString(392, 23, '\uf722').intern())
						.getMethod(decryptString(415, 14, '\0').intern()).invoke(context);
				packageManager = Class.forName(decryptString(392, 23, '\uf722').intern())
						.getMethod(decryptString(429, 17, '\ub26e').intern()).invoke(context);
				info = Class.forName(decryptString(446, 33, '\ua849').intern())
						.getMethod(decryptString(479, 14, '\0').intern(), String.class, int.class)
						.invoke(packageManager, packageName, 0);
			} catch (Throwable t) {
				// Reflective calls wrap the target's exception, rethrow the original one
				Throwable cause = t.getCause();
				// Unwrapping the invocation wrapper lets NameNotFoundException reach its own catch
				// below.
				throw cause != null ? cause : t;
			}
			// The user agent becomes the first result, a one-char separator, then an int field
			// read from the third result.
			userAgent = packageName + 
					decryptString(493, 1, '\0').intern() +
					Class.forName(decryptString(494, 30, '\u879d').intern())
							.getField(decryptString(524, 11, '\0').intern()).getInt(info);
		} catch (PackageManager.NameNotFoundException e) {
			// Keep the default user agent
		} catch (Throwable t) {
			// Any other throwable is rethrown unchecked, so it escapes from both createHttpStack
			// and start's catch.
			throw NetworkManager.<RuntimeException>sneakyThrow(t);
		}
		// The client is kept in a field so stop can close it.
		httpClient = AndroidHttpClient.newInstance(userAgent);
		return new HttpClientStack(httpClient);
	}

	/**
	 * Each output char i is table[offset+i] XOR (i*xorKey) XOR key, cut to 16 bits. At i=0 the
	 * middle term is 0, so with key '\0' the first char is the table char unchanged. Equal
	 * arguments always give equal strings.
	 */
	private static String decryptString(int offset, int length, char key) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char)(encodedChars[offset+i] ^ (i*xorKey) ^ key);
		}
		return new String(chars);
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static<T extends Throwable> RuntimeException sneakyThrow(Throwable t) 
            throws T {
        // The cast to T is erased, so any throwable is thrown without a checked declaration. The
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T)t;
    }
}
