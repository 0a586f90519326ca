/*
 * Base for providers that look up messages with Spring's ReloadableResourceBundleMessageSource. A
 * subclass must call init with a bundle base name before getMessage is used. init points the
 * source at that bundle in the subclass's own package and loads the default properties file as
 * common messages. getMessage formats the message and adapts its line breaks.
 */
package com.hcl.test.nls.support.base;

import com.hcl.test.nls.support.INLSProvider;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.AbstractResourceBasedMessageSource;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

/**
 * Base class of the generated NLS providers
 * 
 */
public class NLSProviderBase implements INLSProvider {

	private AbstractResourceBasedMessageSource	messageSource;
	private Log									log;

	protected void init(String basename) {
		log = LogFactory.getLog(getClass());

		messageSource = new ReloadableResourceBundleMessageSource();
		// For a subclass in package com.hcl.test.hello with basename "messages", the basename
		// becomes "classpath:com/hcl/test/hello/messages".
		messageSource.setBasename(getNLSClasspath(basename));
		messageSource.setDefaultEncoding("UTF-8");
		// The default file's entries are the locale-independent fallback used when no
		// locale-specific bundle holds the code. When getDefaultMessages returns null, no fallback
		// is set.
		messageSource.setCommonMessages(getDefaultMessages(basename));
	}

	/**
	 * getClass() gives the runtime subclass, so the path follows the subclass's package and not
	 * this base class's package.
	 */
	private String getNLSClasspath(String basename) {
		return "classpath:" + //
				this.getClass().getPackage().getName().replace('.', '/') + //
				'/' + //
				basename;
	}

	private Properties getDefaultMessages(String basename) {
		Class<? extends NLSProviderBase> clazz = this.getClass();

		String name = clazz.getPackage().getName().replace('.', '/') + '/' + basename + ".properties";

		// The resource name has no leading slash because ClassLoader lookups are always absolute.
		// A missing file yields a null stream and a silent null result; only read failures are
		// logged.
		try (InputStream inputStream = clazz.getClassLoader().getResourceAsStream(name)) {
			if (inputStream != null) {
				Properties properties = new Properties();

				properties.load(inputStream);

				return properties;
			}
		}
		catch (Throwable t) {
			log.error( //
					"Cannot load default messages from " + basename + ".properties; " + //
							"check the file exists and is in the classpath within the same package, " + //
							"typically in src/main/resources/" + name + " within the same project than the provider class" //
					, t //
			);
		}

		return null;
	}

	@Override
	public String getMessage(String code, Locale locale, Object... args) {
		try {
			String message = messageSource.getMessage(code, args, locale);

			// On systems whose separator is "\n" the message is returned as is. Elsewhere each
			// "\n" not preceded by "\r" is replaced, so on Windows "a\nb" becomes "a\r\nb" while
			// "a\r\nb" is left unchanged.
			if ("\n".equals(System.lineSeparator())) {
				return message;
			}
			else {
				return message.replaceAll("(?<!\\r)\\n", System.lineSeparator());
			}
		}
		catch (NoSuchMessageException e) {
			log.error("Missing translation for code for " + code);

			// A missing code produces a visible marker, such as "!!!greeting!!!" for code
			// "greeting", instead of an exception.
			return "!!!" + code + "!!!";
		}
	}
}
