package com.hcl.test.rm.service.ui;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.rules.ExternalResource;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Starts the plug-in's activator as the framework would, in a bare OSGi framework whose system
 * bundle stands for the plug-in's bundle (the host workbench is not to be had in the tests).
 */
public class PluginFixture extends ExternalResource {
	private Framework framework;
	private Activator activator;

	@Override
	protected void before() throws Throwable {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		framework = new EquinoxFactory().newFramework(config);
		framework.start();
		activator = new Activator();
		activator.start(framework.getBundleContext());
	}

	@Override
	protected void after() {
		try {
			activator.stop(framework.getBundleContext());
			framework.stop();
			framework.waitForStop(10000);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
