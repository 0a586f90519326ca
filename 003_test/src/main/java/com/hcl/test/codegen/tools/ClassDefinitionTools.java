package com.hcl.test.codegen.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.ReflectionUtils;

public final class ClassDefinitionTools {

	private static Log					log				= LogFactory.getLog(ClassDefinitionTools.class);

	@SuppressWarnings("squid:S1313")
	private final static boolean		saveClassFile	= false;

	/**
	 * Register a class, from its generated code, to allow internal usage.<br>
	 * The class is defined through the defineClass method of the class loader of the context class; if that fails, the class
	 * loader is asked to load the class by its name.
	 * 
	 * @param className
	 *            The fully qualified class name.
	 * @param bytes
	 *            The byte[] that represent the class
	 * @param contextClass
	 *            The class whose class loader and protection domain are used
	 * @return The definition of the class
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<? extends T> defineClass(String className, byte[] bytes, Class<?> contextClass) {
		//
		// Add the definition of the class to the class loader
		//
		ClassLoader classLoader = contextClass.getClassLoader();
		Class<?> classLoaderClass = classLoader.getClass();

		@SuppressWarnings("squid:S00112")
		final Class<? extends T> result;

		try {
			// findMethod also searches superclasses, so the protected
			// ClassLoader.defineClass(String, byte[], int, int, ProtectionDomain) is found even
			// when the concrete loader does not override it.
			Method defineClass = ReflectionUtils.findMethod(classLoaderClass, //
					"defineClass", //
					String.class, //
					byte[].class, //
					int.class, //
					int.class, //
					ProtectionDomain.class);

			// defineClass is protected, so access checks must be lifted before it can be invoked.
			defineClass.setAccessible(true);

			// The class gets the context class's protection domain and lives in its loader, so it
			// can see the same classes as the context class.
			result = (Class<? extends T>) defineClass.invoke(classLoader, className, bytes, 0, bytes.length, contextClass
					.getProtectionDomain());

			log.debug("Added definition of generated " + result);
		}
		catch (ReflectiveOperationException e) {
			// A loader that already defined this name rejects a second definition, and invoke
			// wraps that error; asking the loader for the name then returns the existing class.
			try {
				//
				// Maybe the class loader do not mind to define a class
				//
				return (Class<? extends T>) classLoader.loadClass(className);
			}
			catch (ClassNotFoundException e1) {
				// The original reflective failure is reported, not the lookup failure.
				throw new IllegalStateException(e);
			}
		}
		catch (Throwable t) {
			// Any other failure is rethrown unchecked.
			throw new IllegalStateException(t);
		}

		return result;
	}


	private static void writeToFile(byte bytes[], File outputFile) throws IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outputFile);

			fos.write(bytes);
		}
		finally {
			if (fos != null) {
				fos.close();
			}
		}
	}
}
