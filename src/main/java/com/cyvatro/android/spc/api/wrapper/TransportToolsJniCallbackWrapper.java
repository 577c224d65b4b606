/*
 * Logs each HTTP callback that native code makes into a delegate TransportToolsJniCallback, and
 * passes the delegate's result or exception through unchanged. Each of the three methods follows
 * the same order: log the call with its arguments, invoke the delegate, then log either the
 * returned HttpResponseCont or the thrown Throwable. The only state is the delegate and a logger
 * built once in the constructor.
 */
package com.cyvatro.android.spc.api.wrapper;

import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spc.api.ifc.TransportToolsJniCallback;

public class TransportToolsJniCallbackWrapper implements TransportToolsJniCallback
{
	public final TransportToolsJniCallback wrp;
	public final JniLogger jniLogger;

	public TransportToolsJniCallbackWrapper(final TransportToolsJniCallback wrp)
	{
		this.wrp = wrp;
		// The prefix string tags every entry this instance writes, which tells these transport
		// callbacks apart from other JniLogger users.
		jniLogger = new JniLogger("SPC TransportToolsCB ");
	}

	@Override
	public HttpResponseCont httpPut(final String serverName, final String objectName, final String requestHeaders,
																	final byte[] requestData) throws SpcException
	{
		jniLogger.logCall("httpPut(String serverName, String objectName, String requestHeaders, byte[] requestData)",
								serverName, objectName, requestHeaders, requestData);
		try
		{
			final HttpResponseCont cont = wrp.httpPut(serverName, objectName, requestHeaders, requestData);
			jniLogger.logCallResult(cont);
			return cont;
		}
		catch (Throwable e)
		{
			// Catching Throwable logs errors as well as exceptions. The plain rethrow compiles
			// because of Java's precise rethrow, which limits e to SpcException and the unchecked
			// types the delegate call can throw, so callers receive the original object.
			jniLogger.logCallException(e);
			throw e;
		}
	}

	@Override
	public HttpResponseCont httpGet(final String serverName, final String objectName,
																	final String requestHeaders) throws SpcException
	{
		jniLogger.logCall("httpGet(String serverName, String objectName, String requestHeaders)",
								serverName, objectName, requestHeaders);
		try
		{
			final HttpResponseCont cont = wrp.httpGet(serverName, objectName, requestHeaders);
			jniLogger.logCallResult(cont);
			return cont;
		}
		catch (Throwable e)
		{
			jniLogger.logCallException(e);
			throw e;
		}
	}

	@Override
	public HttpResponseCont httpPost(final String serverName, final String objectName, final String requestHeaders,
																	 final byte[] requestData) throws SpcException
	{
		jniLogger.logCall("httpPost(String serverName, String objectName, String requestHeaders, byte[] requestData)",
								serverName, objectName, requestHeaders, requestData);
		try
		{
			final HttpResponseCont cont = wrp.httpPost(serverName, objectName, requestHeaders, requestData);
			jniLogger.logCallResult(cont);
			return cont;
		}
		catch (Throwable e)
		{
			jniLogger.logCallException(e);
			throw e;
		}
	}
}
