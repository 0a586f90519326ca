/*
 * Stand-in for the host's image-type value codec: the value of an image parameter lists the ids
 * of its candidate annotations, separated by commas.
 */
package com.ibm.rational.test.lt.core.moeb.utils;

import java.util.ArrayList;
import java.util.List;

public class TypeImageUtils {

	public static class Data {
		public List<String> annotation_ids = new ArrayList<String>();
	}

	public static Data decode(String value) {
		Data data = new Data();
		if (value != null) {
			for (String id : value.split(",")) { //$NON-NLS-1$
				if (!id.trim().isEmpty()) {
					data.annotation_ids.add(id.trim());
				}
			}
		}
		return data;
	}

	public static String encode(Data data) {
		return String.join(",", data.annotation_ids); //$NON-NLS-1$
	}
}
