package com.hcl.test.rm.service.sources.registry;

import static org.junit.Assert.assertEquals;

import com.hcl.test.rm.service.core.events.IRMEventPublisher;
import com.hcl.test.rm.service.extensions.IRMWideDataCollectorsRegistry;
import com.hcl.test.rm.service.sources.IRMWideSourcesAccessor;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RMSourcesRegistryTest {

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@SuppressWarnings("unchecked")
	private static <T> T unused(Class<T> type) {
		// A dynamic proxy whose handler returns null for every method; a method with a primitive
		// return type would throw NullPointerException, so the registry's path must not call one.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> null);
	}

	/**
	 * A registry file cut short, as by a full disk: the sources it holds are not overwritten on shutdown.
	 */
	@Test
	public void unreadableRegistryFileIsKept() throws IOException {
		Path file = storage.getRoot().toPath().resolve("sourcesRegistry.json");
		// Ends mid-string, so the JSON cannot be parsed.
		String content = "{\n  \"sourceDocuments\" : {\n    \"s1\" : {\n      \"@class\" : \"com.hcl.test.rm.service.sources.RMSo";
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		// The storage supplier points the registry at the temporary folder holding the cut-off
		// file.
		RMSourcesRegistry registry = new RMSourcesRegistry(null, unused(IRMWideDataCollectorsRegistry.class),
				unused(IRMWideSourcesAccessor.class), () -> storage.getRoot().toPath(), unused(IRMEventPublisher.class));
		registry.shutdown();
		// Byte for byte the same as written, so shutdown did not replace it with an empty
		// registry.
		assertEquals(content, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
	}
}
