package com.ibm.rational.test.rtw.webgui.playback.ui;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Does the part of the host that the plug-in's jobs need in a test: starts the OSGi framework
 * (Equinox) in this JVM with the platform bundles found on the test class path (runtime,
 * preferences, secure storage), so that their activators run, and starts the plug-in's
 * activator in a bundle of the plug-in's name. Bundles load their classes from the class path
 * (boot delegation), so the tests and the framework share them. Started once per JVM.
 */
public final class PlatformSupport {

	/** The jars installed as bundles, in the order they are started. */
	private static final String[] BUNDLES = { "org.osgi.service.prefs", "org.eclipse.equinox.common",
			"org.eclipse.core.jobs", "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences",
			"org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime",
			"org.eclipse.equinox.security" };

	private static File area;

	private PlatformSupport() {
	}

	/** Starts the framework and the plug-in once; returns the plug-in. */
	public static synchronized PlaybackUIPlugin start() throws Exception {
		if (PlaybackUIPlugin.getDefault() != null) {
			return PlaybackUIPlugin.getDefault();
		}
		area = Files.createTempDirectory("webgui-playback").toFile();
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.instance.area", new File(area, "workspace").toURI().toString());
		props.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
		props.put("osgi.user.area", new File(area, "user").toURI().toString());
		props.put("org.osgi.framework.bootdelegation", "*");
		props.put("osgi.parentClassloader", "app");
		props.put("osgi.compatibility.bootdelegation", "true");
		props.put("eclipse.ignoreApp", "true");
		props.put("osgi.noShutdown", "true");
		StringBuilder bundles = new StringBuilder();
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		for (String jar : classPath.split(File.pathSeparator)) {
			String name = new File(jar).getName();
			if (Arrays.stream(BUNDLES).anyMatch(b -> name.startsWith(b + "-"))) {
				bundles.append(bundles.length() > 0 ? "," : "").append("reference:").append(new File(jar).toURI());
			}
		}
		props.put("osgi.bundles", bundles.toString());
		EclipseStarter.setInitialProperties(props);
		File password = new File(area, "password");
		Files.write(password.toPath(), "test".getBytes(StandardCharsets.UTF_8));
		BundleContext system = EclipseStarter.startup(new String[] { "-eclipse.keyring",
				new File(area, "secure_storage").getPath(), "-eclipse.password", password.getPath() }, null);

		for (String name : BUNDLES) {
			for (Bundle bundle : system.getBundles()) {
				if (bundle.getLocation().contains("/" + name + "-")) {
					bundle.start();
				}
			}
		}
		File bundleDir = new File(area, "plugin");
		new File(bundleDir, "META-INF").mkdirs();
		Files.write(new File(bundleDir, "META-INF/MANIFEST.MF").toPath(),
				("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: " + PlaybackUIPlugin.PLUGIN_ID
						+ "\nBundle-Version: 1.0.0\n").getBytes(StandardCharsets.UTF_8));
		Bundle bundle = system.installBundle("reference:" + bundleDir.toURI());
		bundle.start();
		new PlaybackUIPlugin().start(bundle.getBundleContext());
		return PlaybackUIPlugin.getDefault();
	}

	/**
	 * Tells the framework which bundle a class of the class path belongs to: the bundle installed
	 * from the jar the class was loaded from.
	 */
	public static class ClassPathBundles implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			BundleContext system = EclipseStarter.getSystemBundleContext();
			if (system == null || classFromBundle.getProtectionDomain().getCodeSource() == null) {
				return Optional.empty();
			}
			String jar = classFromBundle.getProtectionDomain().getCodeSource().getLocation().getPath();
			jar = jar.substring(jar.lastIndexOf('/'));
			for (Bundle bundle : system.getBundles()) {
				if (bundle.getLocation().endsWith(jar)) {
					return Optional.of(bundle);
				}
			}
			return Optional.empty();
		}
	}
}
