/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: the library's logger, handed on to SLF4J.
 */
package com.hcl.products.onetest.datasets.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasetsLogger {

	private static final Logger LOGGER = LoggerFactory.getLogger("com.hcl.products.onetest.datasets");

	public static Logger getLogger() {
		return LOGGER;
	}
}
