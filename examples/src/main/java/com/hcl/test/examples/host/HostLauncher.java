package com.hcl.test.examples.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts the host example: the Equinox framework with the bundles of the bundle folder installed and started (a lazy
 * one when first used), then the host application ({@link HostApplication}), which starts the workbench and opens the
 * screen named on the command line.
 * <p>
 * Usage: {@code java -jar examples/target/examples.jar [-data <workspace>] <screen> [<screen arguments>]}
 * <ul>
 * <li>The bundles are this jar (the host bundle) and every jar of the folder {@code bundles} beside it; the system
 * property {@code host.bundles} adds more (a path list of bundle jars, bundle folders and folders of jars). A jar
 * that is no bundle is installed as one that exports all its packages at the version of its file name.</li>
 * <li>The host's files (OSGi configuration, the wrapped jars, the default workspace with the instance preferences,
 * the secure storage and its password file) are in the folder {@code host} beside this jar, or in the folder named
 * by the system property {@code host.area}.</li>
 * <li>Eclipse's own arguments pass through: {@code -data}, {@code -pluginCustomization <preferences file>},
 * {@code -debug <options file>}, {@code -eclipse.keyring}, {@code -eclipse.password}.</li>
 * </ul>
 */
public class HostLauncher {
	public static final String APPLICATION_ID = "com.hcl.test.examples.host"; //$NON-NLS-1$
	/** The lazy bundles that are started all the same, as an Eclipse product's configuration starts them. */
	private static final List<String> STARTED = Arrays.asList("org.eclipse.equinox.common", "org.eclipse.core.runtime"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Pattern VERSIONED_NAME = Pattern.compile("(.+?)-(\\d.*)"); //$NON-NLS-1$

	public static void main(String[] args) throws Exception {
		File own = new File(HostLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File area = new File(System.getProperty("host.area", new File(own.getParentFile(), "host").getPath())); //$NON-NLS-1$ //$NON-NLS-2$
		List<File> locations = new ArrayList<>();
		locations.add(own);
		locations.add(new File(own.getParentFile(), "bundles")); //$NON-NLS-1$
		String extra = System.getProperty("host.bundles"); //$NON-NLS-1$
		if (extra != null) {
			for (String path : extra.split(File.pathSeparator)) {
				locations.add(new File(path));
			}
		}
		EclipseStarter.setInitialProperties(configure(area, locations));
		Object result = EclipseStarter.run(arguments(area, args), null);
		System.exit(result instanceof Integer ? (Integer) result : 0);
	}

	/** The framework's properties: its areas, the application, and the bundles to install and start. */
	static Map<String, String> configure(File area, List<File> locations) throws IOException {
		StringBuilder bundles = new StringBuilder();
		for (File bundle : bundles(locations)) {
			Manifest manifest = manifest(bundle);
			Attributes main = manifest == null ? new Attributes() : manifest.getMainAttributes();
			String name = main.getValue("Bundle-SymbolicName"); //$NON-NLS-1$
			if (name == null) {
				bundle = wrap(bundle, new File(area, "wrapped")); //$NON-NLS-1$
				name = ""; //$NON-NLS-1$
			}
			name = name.split(";")[0].trim(); //$NON-NLS-1$
			if (name.equals("org.eclipse.osgi")) { //$NON-NLS-1$
				continue; // the framework itself
			}
			if (bundles.length() > 0) {
				bundles.append(',');
			}
			bundles.append("reference:").append(bundle.toURI()); //$NON-NLS-1$
			if (main.getValue("Fragment-Host") == null && (!lazy(main) || STARTED.contains(name))) { //$NON-NLS-1$
				bundles.append("@start"); //$NON-NLS-1$
			}
		}
		Map<String, String> props = new HashMap<>();
		props.put("osgi.bundles", bundles.toString()); //$NON-NLS-1$
		props.put("osgi.configuration.area", new File(area, "configuration").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.instance.area.default", new File(area, "workspace").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("eclipse.noRegistryCache", "true"); // with -clean: the bundles are read anew at each start //$NON-NLS-1$ //$NON-NLS-2$
		props.put("eclipse.application", APPLICATION_ID); //$NON-NLS-1$
		props.put("eclipse.consoleLog", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		return props;
	}

	/** A lazy bundle is started by the framework when a class of it is first loaded. */
	private static boolean lazy(Attributes main) {
		String policy = main.getValue("Bundle-ActivationPolicy"); //$NON-NLS-1$
		return policy != null && policy.startsWith("lazy") || "true".equals(main.getValue("Eclipse-LazyStart")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The command line, with the secure storage and its password file in the host area unless named. */
	static String[] arguments(File area, String[] args) throws IOException {
		List<String> all = new ArrayList<>(Arrays.asList(args));
		all.add(0, "-clean"); // the bundles are rebuilt in place: resolve them anew //$NON-NLS-1$
		if (!all.contains("-eclipse.keyring")) { //$NON-NLS-1$
			all.addAll(0, Arrays.asList("-eclipse.keyring", new File(area, "secure_storage").getPath())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!all.contains("-eclipse.password")) { //$NON-NLS-1$
			File password = new File(area, "secure_storage.password"); //$NON-NLS-1$
			if (!password.exists()) {
				byte[] random = new byte[24];
				new SecureRandom().nextBytes(random);
				area.mkdirs();
				Files.write(password.toPath(), Base64.getEncoder().encode(random));
			}
			all.addAll(0, Arrays.asList("-eclipse.password", password.getPath())); //$NON-NLS-1$
		}
		return all.toArray(new String[0]);
	}

	private static List<File> bundles(List<File> locations) {
		List<File> bundles = new ArrayList<>();
		for (File location : locations) {
			if (location.isDirectory() && !new File(location, "META-INF/MANIFEST.MF").exists()) { //$NON-NLS-1$
				File[] jars = location.listFiles((dir, name) -> name.endsWith(".jar")); //$NON-NLS-1$
				Arrays.sort(jars);
				bundles.addAll(Arrays.asList(jars));
			} else if (location.exists()) {
				bundles.add(location);
			}
		}
		return bundles;
	}

	private static Manifest manifest(File bundle) throws IOException {
		if (bundle.isDirectory()) {
			try (InputStream in = new java.io.FileInputStream(new File(bundle, "META-INF/MANIFEST.MF"))) { //$NON-NLS-1$
				return new Manifest(in);
			}
		}
		try (JarFile jar = new JarFile(bundle)) {
			return jar.getManifest();
		}
	}

	/**
	 * Writes a copy of a plain jar that is a bundle: named after the jar (batik-css), or after the root package of its
	 * classes where that ends in the jar's name (org.apache.batik.css), as the platform's own bundles require it;
	 * versioned and exporting every package at the version of the file name, importing whatever it uses.
	 */
	static File wrap(File plain, File folder) throws IOException {
		File wrapped = new File(folder, plain.getName());
		if (wrapped.exists() && wrapped.lastModified() >= plain.lastModified()) {
			return wrapped;
		}
		String base = plain.getName().substring(0, plain.getName().length() - 4);
		Matcher named = VERSIONED_NAME.matcher(base);
		String version = named.matches() ? osgiVersion(named.group(2)) : "0.0.0"; //$NON-NLS-1$
		TreeSet<String> packages = new TreeSet<>();
		folder.mkdirs();
		try (JarFile jar = new JarFile(plain);
				OutputStream file = new FileOutputStream(wrapped)) {
			for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
				String name = e.nextElement().getName();
				if (name.endsWith(".class") && name.contains("/") && !name.startsWith("META-INF/")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					packages.add(name.substring(0, name.lastIndexOf('/')).replace('/', '.'));
				}
			}
			Manifest manifest = new Manifest();
			Attributes main = manifest.getMainAttributes();
			main.put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
			main.putValue("Bundle-ManifestVersion", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			String artifact = named.matches() ? named.group(1) : base;
			String root = rootPackage(packages);
			main.putValue("Bundle-SymbolicName", root.endsWith("." + artifact.replace('-', '.')) ? root : artifact); //$NON-NLS-1$ //$NON-NLS-2$
			main.putValue("Bundle-Version", version); //$NON-NLS-1$
			if (!packages.isEmpty()) {
				StringBuilder exports = new StringBuilder();
				for (String p : packages) {
					exports.append(exports.length() > 0 ? "," : "").append(p).append(";version=\"").append(version).append('"'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				main.putValue("Export-Package", exports.toString()); //$NON-NLS-1$
			}
			main.putValue("DynamicImport-Package", "*"); //$NON-NLS-1$ //$NON-NLS-2$
			try (JarOutputStream out = new JarOutputStream(file, manifest)) {
				for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
					JarEntry entry = e.nextElement();
					String name = entry.getName().toUpperCase();
					if (name.equals("META-INF/MANIFEST.MF") || name.startsWith("META-INF/") //$NON-NLS-1$ //$NON-NLS-2$
							&& (name.endsWith(".SF") || name.endsWith(".RSA") || name.endsWith(".DSA"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						continue;
					}
					out.putNextEntry(new JarEntry(entry.getName()));
					try (InputStream in = jar.getInputStream(entry)) {
						in.transferTo(out);
					}
					out.closeEntry();
				}
			}
		}
		return wrapped;
	}

	/** 1.17 is 1.17.0, 1.3.04 is 1.3.4, 1.0.0-SNAPSHOT is 1.0.0.SNAPSHOT. */
	static String osgiVersion(String version) {
		String[] parts = version.split("[.\\-]", 4); //$NON-NLS-1$
		StringBuilder osgi = new StringBuilder();
		int i = 0;
		for (; i < 3 && i < parts.length && parts[i].matches("\\d+"); i++) { //$NON-NLS-1$
			osgi.append(i > 0 ? "." : "").append(Integer.parseInt(parts[i])); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (int j = i; j < 3; j++) {
			osgi.append(j > 0 ? ".0" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (i < parts.length) {
			String rest = String.join("-", Arrays.copyOfRange(parts, i, parts.length)); //$NON-NLS-1$
			osgi.append('.').append(rest.replaceAll("[^A-Za-z0-9_\\-]", "_")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return osgi.toString();
	}

	private static String rootPackage(TreeSet<String> packages) {
		if (packages.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		String root = packages.first();
		for (String p : packages) {
			while (!(p.equals(root) || p.startsWith(root + "."))) { //$NON-NLS-1$
				int dot = root.lastIndexOf('.');
				root = dot < 0 ? "" : root.substring(0, dot); //$NON-NLS-1$
				if (root.isEmpty()) {
					return root;
				}
			}
		}
		return root;
	}
}
