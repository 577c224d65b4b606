/*
 * Logs each native request for a new account name with its owner id and error code, then delegates
 * to the wrapped callback. It logs the returned name or the thrown Throwable, and rethrows the
 * Throwable unchanged.
 */
package com.cyvatro.android.spsl;

import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.api.ifc.SpslJniApi;

public class SharedSynchronizeCallbackWrapper implements SpslJniApi.SpslSynchronizeCallback
{

	public final SpslJniApi.SpslSynchronizeCallback wrp;
	public final JniLogger jniLogger;

	public SharedSynchronizeCallbackWrapper(final SpslJniApi.SpslSynchronizeCallback wrp)
	{
		this.wrp = wrp;
		jniLogger = new JniLogger("SPSL synchronizeCB");
	}

	@Override
	public String onGetNewAccountInfo(final long spdbOwnerId, final long errorCode) throws SpslException
	{
		jniLogger.logCall("onGetNewAccountInfo(long,long)", spdbOwnerId, errorCode);
		try
		{
			final String result = wrp.onGetNewAccountInfo(spdbOwnerId, errorCode);
			jniLogger.logCallResult(result);
			return result;
		}
		catch (Throwable e)
		{
			jniLogger.logCallException(e);
			throw e;
		}
	}
}
