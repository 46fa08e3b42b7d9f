package com.selnofen.core.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.async.ICallback;
import com.selnofen.core.log.ILogger;
import com.selnofen.core.log.Logger;
import com.selnofen.core.security.ICert;
import com.selnofen.core.security.SecureUtility;
import com.selnofen.core.volley.DefaultRetryPolicy;
import com.selnofen.core.volley.ExecutorDelivery;
import com.selnofen.core.volley.Request;
import com.selnofen.core.volley.RequestQueue;
import com.selnofen.core.volley.toolbox.BasicNetwork;
import com.selnofen.core.volley.toolbox.DiskBasedCache;
import com.selnofen.core.volley.toolbox.HttpClientStack;
import com.selnofen.core.volley.toolbox.HttpStack;
import com.selnofen.core.volley.toolbox.HurlStack;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Class which encapsulates all the networking requests.
 * 
 * It handles the request to make, the initialization and stopping operations.
 * It is based on volley, so the requests are handled through a volley {@link RequestQueue}.
 */
public class NetworkManager implements INetworkManager
{

	/**
	 * Handler bound to the {@link Looper} of the worker thread, used to deliver the responses of the requests.
	 */
	Handler handler;
	
	/**
	 * Volley implementation of the {@link RequestQueue}.
	 * 
	 * It is what manage the sending and receiving of a request. 
	 * It does not send anything by itself, it calls the {@link HttpStack} created by {@link #createHttpStack(Context)}.
	 * 
	 * Think of a {@link RequestQueue} as an handler between a volley Request and the Http request(s) sent through it.
	 *  
	 */
	RequestQueue requestQueue;

	/**
	 * The {@link android.os.HandlerThread} that handles the creation of the volley {@link RequestQueue}.
	 */
	WorkerThread workerThread;

	/**
	 * Basically represents the state of this object and it exposes the information about if this instance is running or not.
	 * This means {@link RequestQueue} listening to incoming request and {@link android.os.HandlerThread} that handles the former one.
	 */
	volatile boolean running = false;

	/**
	 * The default unique identifier for this implementation of the NetworkManager.
	 */
	protected static final String defaultUniqueIdentifier = "Default";

	/**
	 * User agent identifier of this library.
	 */
	protected static final String USER_AGENT = "CoreUtils/0";

	/**
	 * Logger
	 */
	protected static final ILogger logger = new Logger();

	/**
	 * In order to simulate the singleton behaviour this class needs to codify the instances that has been created and associate to every
	 * request manager implementation.
	 */
	protected static final Map<String,INetworkManager> managersMap = new HashMap<String,INetworkManager>();

	private AndroidHttpClient httpClient;

	private final String uniqueKey;

	protected final ICert certHolder;

	protected NetworkManager(final String uniqueKey,final ICert certHolder)
	{
		this.uniqueKey=uniqueKey;
		this.certHolder=certHolder;
	}

	/**
	 * This method creates thread safe (synchronized) instances of a {@link NetworkManager}.
	 * @param uniqueKey
	 * @param certHolder an interface that is able to return the certificate and the key store to apply to the network manager.
	 * @return the instance of a newly created manager with this unique key.
	 */
	public static synchronized INetworkManager createInstance(final String uniqueKey,final ICert certHolder)
	{
		String tempUniqueKey = uniqueKey;
		if(tempUniqueKey==null)
		{
			tempUniqueKey=NetworkManager.decodeString((byte) 21, (short) 119, (byte) 45);
		}

		return NetworkManager.createManager(tempUniqueKey, certHolder);
	}

	/**
	 * Creates a manager with this unique key, if it is not present in the memory. If an instance with the same key is present an {@link IllegalAccessError} is thrown.
	 * @param tempUniqueKey temporary unique key of the manager.
	 * @param certHolder
	 * @return the {@link NetworkManager} which has this unique key.
	 */
	private static NetworkManager createManager(final String tempUniqueKey, final ICert certHolder) 
	{
		NetworkManager instanceToReturn;
		if(!NetworkManager.managersMap.containsKey(tempUniqueKey))
		{
			instanceToReturn = new NetworkManager(tempUniqueKey, certHolder);
			NetworkManager.managersMap.put(tempUniqueKey, instanceToReturn);
		}
		else
		{
			throw new IllegalAccessError(NetworkManager.decodeString((byte) 30, (short) 93, (byte) 12));
		}
		return instanceToReturn;
	}

	/**
	 * 
	 * @param uniqueKey
	 * @return the manager which has this unique key, otherwise null.
	 */
	public static synchronized INetworkManager getInstance(final String uniqueKey)
	{
		String tempUniqueKey = uniqueKey;
		if(tempUniqueKey==null)
		{
			tempUniqueKey=NetworkManager.decodeString((byte) 21, (short) 119, (byte) 45);
		}

		return NetworkManager.managersMap.get(tempUniqueKey);
	}

	/**
	 * Removes the manager with this unique key from the {@link #managersMap}.
	 * @param uniqueKey
	 * @return the {@link NetworkManager} just removed from the map.
	 */
	public static synchronized INetworkManager removeInstance(final String uniqueKey)
	{

		if(uniqueKey!=null)
		{
			return NetworkManager.managersMap.remove(uniqueKey);
		}
		else
		{

			return NetworkManager.managersMap.remove(NetworkManager.decodeString((byte) 21, (short) 119, (byte) 45));
		}
	}

	public String getUniqueKey()
	{
		return uniqueKey;
	}

	public static synchronized void stopAll()
	{
		Iterator<INetworkManager> iterator = NetworkManager.managersMap.values().iterator();
		while(iterator.hasNext())
		{
			iterator.next().stop();
		}
	}

	public static synchronized void startAll(Context contextToUse)
	{

		Iterator<INetworkManager> iterator = NetworkManager.managersMap.values().iterator();
		while(iterator.hasNext())
		{
			iterator.next().start(contextToUse);
		}
	}

	/**
	 * This method initiates the creation of the manager that will listen to new requests and handles the connection.
	 * 
	 * It used a {@link android.os.HandlerThread} and its {@link Looper} in order to let a {@link Handler} be connected to it.
	 * @param context The context necessary for the request to be executed. It is used by the volley layer to build the request.
	 * @throws NullPointerException when context is not set.
	 */
	@Override
	public synchronized void start(Context context) throws NullPointerException
	{
		if(context==null)
		{
			throw new NullPointerException(NetworkManager.decodeString((byte) 20, (short) 332, (byte) 31));
		}
		if(!running)
		{
			this.workerThread = new WorkerThread(this,NetworkManager.decodeString((byte) 31, (short) 140, (byte) 40)+uniqueKey,context);
			this.workerThread.start();
		}

	}

	public boolean isRunning()
	{
		return running;
	}

	/**
	 * Stops this {@link NetworkManager}. 
	 * 
	 * It closes the http client, stops the {@link RequestQueue} and quits the worker thread.
	 */
	@Override
	public synchronized void stop() 
	{
		if(this.httpClient!=null)
		{
			this.httpClient.close();
		}

		if(this.requestQueue!=null)
		{
			this.requestQueue.stop();
			this.requestQueue = null;
		}

		if(this.workerThread!=null)
		{
			this.workerThread.quit();
		}

		this.running = false;
	}

	/**
	 * Adds the request to the queue of the {@link RequestQueue} using the tag passed as parameter of this method.
	 * 
	 * Nothing is added while this manager is not running.
	 * 
	 * @param tag 
	 */
	@Override
	public <T, P extends Request<T>> void addToRequestQueue(IRequest<T, P> requestToExecute, String tag) 
	{
		if(this.running)
		{
			try
			{
				if(TextUtils.isEmpty(tag))
				{
					tag = NetworkManager.decodeString((byte) 53, (short) 129, (byte) 41);
				}
				requestToExecute.setRequestTag(tag);
				requestToExecute.setRequestShouldCache(false);
				requestToExecute.setRequestRetryPolicy(new RetryPolicyWrapper<>(new DefaultRetryPolicy(30000, 1, 1f)));
				requestToExecute.setErrorCallback(this.getNetworkErrorCallback());
				this.requestQueue.add(requestToExecute.getRequest());
			}
			catch(Exception e)
			{
				CaughtExceptionManager.handleException(e);
			}
		}
	}

	protected ICallback<Exception> getNetworkErrorCallback()
	{
		return null;
	}

	/**
	 *  Calls the method {@link #addToRequestQueue(IRequest, String)} with the default tag.
	 */
	@Override
	public <T, P extends Request<T>> void addToRequestQueue(IRequest<T, P> requestToExecute) 
	{
		this.addToRequestQueue(requestToExecute, NetworkManager.decodeString((byte) 53, (short) 129, (byte) 41));
	}

	/**
	 * Cancels the pending request related to the tag specified as parameter.
	 */
	@Override
	public void cancelPendingRequests(String tag) 
	{
		if(this.requestQueue!=null)
		{
			this.requestQueue.cancelAll(tag);
		}
	}

	/**
	 * Method that realizes the encapsulation on the creation of an SSL socket factory.
	 * It uses the {@link SecureUtility} with the certificate and the key store of the {@link #certHolder}.
	 * 
	 * @return the socket factory built from the certificate, or null if it cannot be created.
	 */
	protected SSLSocketFactory sslSocketFactoryInstance() 
	{
		SSLSocketFactory socketFactory;

		try
		{
			socketFactory = SecureUtility.sslSocketFactory(this.certHolder.getCert(), this.certHolder.getKeyStore());

			if(socketFactory==null)
			{
				return null;
			}
		}
		catch(Throwable ex)
		{
			return null;
		}

		return socketFactory;
	}

	/**
	 * Method that creates the {@link HttpStack}: a {@link HurlStack} using the SSL socket factory of the certificate when it is available,
	 * otherwise an {@link HttpClientStack}.
	 * 
	 * @param context
	 * @return the instance of implementation specific {@link HttpStack}.
	 */
	protected HttpStack createHttpStack(final Context context)
	{
		try
		{
			HttpStack stackToReturn = null;

			if(this.certHolder!=null)
			{
				SSLSocketFactory socketFactory = this.sslSocketFactoryInstance();
				if(socketFactory!=null)
				{
					stackToReturn = new HurlStack(null,socketFactory);
				}
			}

			if(stackToReturn==null)
			{
				String userAgent = NetworkManager.decodeString((byte) 20, (short) 103, (byte) 41);

				try
				{
					try
					{
						String packageName = (String) Class.forName(NetworkManager.decodeString((byte) 50, (short) 420, (byte) 29)).getMethod(NetworkManager.decodeString((byte) 56, (short) 13, (byte) 38),(Class<?>[]) null).
								invoke(context, (Object[])null);
						Object packageManager = Class.forName(NetworkManager.decodeString((byte) 50, (short) 420, (byte) 29)).getMethod(NetworkManager.decodeString((byte) 56, (short) 29, (byte) 35),(Class<?>[]) null).
								invoke(context, (Object[])null);
						Object packageInfo;

						packageInfo = Class.forName(NetworkManager.decodeString((byte) 50, (short) 364, (byte) 19)).getMethod(NetworkManager.decodeString((byte) 56, (short) 153, (byte) 38), String.class,Integer.TYPE).invoke(packageManager, packageName,0);
						userAgent = packageName+NetworkManager.decodeString((byte) 0, (short) 103, (byte) 51)+Class.forName(NetworkManager.decodeString((byte) 50, (short) 312, (byte) 22)).getField(NetworkManager.decodeString((byte) 71, (short) 113, (byte) 41)).getInt(packageInfo);
					}
					catch(InvocationTargetException ex)
					{
						throw ex.getCause();
					}
				}
				catch(PackageManager.NameNotFoundException ex)
				{
					// the default user agent is kept
				}
				/**
				 * It leaks the httpclient if not released! It is closed when this manager is stopped.
				 */
				this.httpClient = AndroidHttpClient.newInstance(userAgent);
				stackToReturn = new HttpClientStack(this.httpClient);
			}

			return stackToReturn;
		}
		catch(Throwable ex)
		{
			throw NetworkManager.<RuntimeException>sneakyThrow(ex);
		}
	}

	/**
	 * Creates the {@link RequestQueue} of the manager, with its disk cache and the {@link HttpStack} of {@link #createHttpStack(Context)}.
	 */
	static RequestQueue createRequestQueue(final NetworkManager manager, final Context context)
	{
		File cacheDir = new File(context.getCacheDir(), NetworkManager.decodeString((byte) 20, (short) 0, (byte) 43));

		HttpStack stack = manager.createHttpStack(context);

		BasicNetwork network = new BasicNetwork(stack);
		/*If any problem the handler is initialized with the mainthread looper.
		 * 
		 * The only problem is that the OnResponse and the Error method will be executed 
		 * in the main thread.*/	
		Handler handlerToUse = manager.handler!= null ? manager.handler : new Handler(Looper.getMainLooper());

		return new RequestQueue(new DiskBasedCache(cacheDir), network,4,new ExecutorDelivery(handlerToUse));
	}

	static final byte[] encodedBytes = {45, -93, 38, 25, -13, 10, -14, 3, 6, 5, 54, -53, -12, 1, -6, 15, -9, -6, 70, -21, -44, 1,
			-6, 15, -19, 4, -3, 0, 16, -27, 29, -19, -12, -4, 16, -14, -1, 35, -36, 16, -16, 16, 69, -13, 13, -78, -1,
			-5, 84, -83, -1, 19, -17, -2, 15, 1, 68, -89, 20, -15, -13, 10, -14, 3, 6, 5, 54, -53, -12, 1, -6, 15, -9,
			-6, 70, -66, 3, 63, -34, -17, -2, -8, 10, -6, 2, 24, -20, -13, 13, -6, 2, -13, -44, 1, -6, 15, -9, -6, 84,
			-67, 2, -13, 71, -77, 84, -66, -3, 69, -46, -7, 9, 0, -13, 10, -14, 3, 6, 5, 54, -53, -12, 1, -6, 15, -9,
			-6, 70, -66, 3, 63, -34, -17, -2, -8, 10, -6, 2, 28, -37, 8, -9, -1, 19, -17, -2, 84, -13, 13, -33, -43, -6,
			13, 4, -3, -21, 89, -83, -1, 19, -17, -2, 15, 1, -3, 0, 16, -27, 29, -19, -12, -4, 16, -14, -1, 35, -36, 16,
			-16, 16, 61, -1, 9, -13, 13, -69, -13, 0, 3, -3, 68, -3, 0, 16, -27, 29, -19, -12, -4, 16, -14, -1, 35, -36,
			16, -16, 16, 61, -1, 9, -13, 13, -65, -3, 0, 68, -78, 9, -18, 87, -82, 13, -12, -4, 16, -14, -1, 84, -84, 5,
			79, -81, -4, 16, -16, 16, 55, 14, -84, 19, -6, 45, -1, 19, -17, -2, 76, -1, 9, -13, 13, -83, -1, 19, -17,
			-2, 84, -46, -23, -15, -3, 8, -3, 7, 75, -77, 12, -13, 13, -6, 2, -13, 2, -15, 36, -17, -2, -8, 10, -6, 2,
			28, -37, 8, -9, -23, -15, 49, -30, -11, 0, 10, 1, -2, -8, 12, -1, -1, 5, -20, 9, -8, 21, -21, 19, -6, -33,
			-1, 5, -20, 9, -8, 17, -13, -1, 10, -6, 1, 43, -44, 11, -1, -44, -3, 13, 16, -31, 11, -3, -7, 68, -1, -20,
			-13, 13, -6, 2, -13, 82, -87, 14, -11, 12, 72, -80, -2, 3, -7, 13, 5, -1, 1, 68, -75, 6, -20, 89, -65, -11,
			-6, 13, 4, -3, -21, 89, -69, -19, 15, -10, -1, 1, 0, 7, 25, -28, 12, -8, 6, -15, 46, -27, -2, -17, 5, -3,
			-7, 48, -37, -5, -1, 19, -13, 11, -2, 61, -1, 2, -15, 36, -17, -2, -8, 10, -6, 2, 24, -20, -13, 13, -6, 2,
			-13, 2, -15, 36, -17, -2, -8, 10, -6, 2, 23, -19, -12, 8, -44, -3, 13, 16, -31, 11, -3, -7};

	/**
	 * Method used to decrypt a string encoded into the static array of bytes.
	 * Every character is the previous one minus the next entry of {@link #encodedBytes}.
	 * @param bytes the value of the first character, minus 47.
	 * @param seed 424 minus the index of the first entry of the array to read.
	 * @param length 52 minus the number of characters of the decoded String.
	 * @return String the decoded String.
	 */
	private static String decodeString(final int bytes, final short seed, final byte length)
	{
		final byte[] bytesToDecode = new byte[52-length];
		final int decodingArrayLength=bytesToDecode.length;
		int startingBytePosition =((424-seed));
		int offsetToDecrypt = bytes+47;
		int i = 0;
		while(true)
		{
			bytesToDecode[i]=(byte) (offsetToDecrypt);
			i++;
			if(i==decodingArrayLength)
			{
				return new String(bytesToDecode, 0).intern();
			}
			final int currentArrayEntry = encodedBytes[startingBytePosition];
			offsetToDecrypt= offsetToDecrypt-currentArrayEntry;
			startingBytePosition =startingBytePosition+1;
		}
	}

	/**
	 * Throws the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * This Class holds a {@link Handler} with the looper of NetworkManager worker thread.
	 * 
	 * On this thread the {@link com.selnofen.core.volley.RequestQueue} of the manager is created and started,
	 * using the Handler to deliver the responses.
	 *
	 */
	static final class WorkerThread extends HandlerThread
	{
		private NetworkManager manager;
		private Context context;
		WorkerThread(NetworkManager manager,String threadName,Context context)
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
}
