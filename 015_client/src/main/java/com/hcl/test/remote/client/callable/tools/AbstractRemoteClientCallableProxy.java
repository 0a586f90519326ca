package com.hcl.test.remote.client.callable.tools;

import com.hcl.test.remote.shared.RemoteTask;
import com.hcl.test.remote.shared.RemoteTaskResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The base class of a generated proxy proxying a real callable: if this
 * abstract class is not extended properly, it generates runtime errors.
 *
 */
public abstract class AbstractRemoteClientCallableProxy implements CallableProxy {

	private Log log = LogFactory.getLog(getClass());
	private Map<String, Method> methodMappings = new Hashtable<>();

	/**
	 * iterate over the methods of this class and for each of these
	 * that is annotated by {@link CallableMethod}, map a method name
	 * for the method, this name being used as the {@link RemoteTask}
	 * operation name.
	 */
	protected AbstractRemoteClientCallableProxy() {
		for (Method method : getClass().getMethods()) {
			final CallableMethod callable = method.getAnnotation(CallableMethod.class);

			if (callable != null) {
				methodMappings.put(callable.value(), method);
			}
		}
	}

	@Override
	public RemoteTaskResult proxyCall(RemoteTask remoteTask) {
		final Method method = methodMappings.get(remoteTask.getOperation());

		Throwable throwable = null;

		try  {
			if (method != null) {
				return (RemoteTaskResult) method.invoke(this, remoteTask);
			} else {
				log.error(remoteTask.getOperation() + " doesn't exist");
				throw new UnsupportedOperationException(remoteTask.getOperation());
			}
		} catch (InvocationTargetException e) {
			throwable = e.getCause();
		} catch (Throwable e) {
			throwable = e;
		}

		log.error(remoteTask.getOperation(), throwable);

		// here we got an exception so return it
		RemoteTaskResult remoteTaskResult = new RemoteTaskResult();
		remoteTaskResult.setThrowable(throwable);

		return remoteTaskResult;
	}
}
