/*
 * Checks how NLSProviderFactory finds a provider for a class from its annotations. @NLSSupport
 * with packageNameFromClass and baseName yields a generated provider. @NLSSupportClass hands out
 * the static instance of the named provider class. A class with neither annotation yields null.
 * Repeated lookups return the same object.
 */
package com.hcl.test.nls.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Locale;

import org.junit.Test;

import com.hcl.test.nls.support.annotations.NLSSupport;
import com.hcl.test.nls.support.annotations.NLSSupportClass;
import com.hcl.test.nls.support.base.NLSProviderBase;
import com.hcl.test.nls.support.tools.NLSProviderFactory;

public class NLSProviderFactoryTest {

	@NLSSupport(packageNameFromClass = NLSProviderFactoryTest.class, baseName = "messages")
	static class Translated {
	}

	/** A provider that keeps its singleton to itself. */
	public static class SingletonMessages extends NLSProviderBase {
		/**
		 * The factory must return this very object rather than a fresh SingletonMessages, even
		 * though the field is private, because the test below compares by identity.
		 */
		private static SingletonMessages instance = new SingletonMessages();

		public SingletonMessages() {
			init("messages");
		}
	}

	@NLSSupportClass(nlsProviderImpl = SingletonMessages.class)
	static class TranslatedBySingleton {
	}

	@Test
	public void singletonOfAProviderClassIsHandedOut() {
		assertSame(SingletonMessages.instance, NLSProviderFactory.getNLSProvider(TranslatedBySingleton.class));
	}

	@Test
	public void messageFromGeneratedProvider() {
		INLSProvider provider = NLSProviderFactory.getNLSProvider(Translated.class);

		assertEquals("Hello Ada, 3 new", provider.getMessage("GREETING", Locale.ENGLISH, "Ada", 3));
		// The French message has no count, so the extra argument 3 goes unused instead of causing
		// a failure.
		assertEquals("Bonjour Ada", provider.getMessage("GREETING", Locale.FRENCH, "Ada", 3));
		// A key with no message comes back as the key framed by three exclamation marks, not as
		// null or an exception.
		assertEquals("!!!UNKNOWN!!!", provider.getMessage("UNKNOWN", Locale.ENGLISH));
		assertEquals("Hello Bob, 1 new", new NLSTranslatable("GREETING", "Bob", 1).getMessage(provider, Locale.ENGLISH));
		// the generated class is made once and its singleton is handed out again
		assertSame(provider, NLSProviderFactory.getNLSProvider(Translated.class));
		// The test class itself carries neither annotation, so no provider exists for it.
		assertNull(NLSProviderFactory.getNLSProvider(NLSProviderFactoryTest.class));
	}
}
