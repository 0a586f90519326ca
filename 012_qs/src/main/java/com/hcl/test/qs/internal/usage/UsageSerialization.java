/*
 * Turns a metrics set into a JSON string. serializeForKairosDB builds one Metric per stored entry,
 * giving each the entry's name and value, the set's shared timestamp and a single host tag. It
 * collects them in a MetricList and hands that to a JSON serializer built once from this class's
 * annotations.
 */
package com.hcl.test.qs.internal.usage;

import com.hcl.test.qs.usage.IUsageMetrics;
import com.hcl.test.serialization.Format;
import com.hcl.test.serialization.ISerializer;
import com.hcl.test.serialization.Serialize;
import com.hcl.test.serialization.presentation.IPresentationValue;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.Presenter;
import com.hcl.test.serialization.spec.annotation.SerializableType;
import com.hcl.test.serialization.spec.annotation.SerializationPackage;
import com.hcl.test.serialization.spec.annotation.Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SerializationPackage
public class UsageSerialization {
	private static final ISerializer SERIALIZER = Serialize.serializer(Format.JSON, UsageSerialization.class);

	public static String serializeForKairosDB(IUsageMetrics metrics) {
		MetricList list = new MetricList();

		for (Map.Entry<String, Number> entry : metrics.metricsSet()) {
			Metric metric = new Metric();
			metric.name = entry.getKey();
			metric.value = entry.getValue();
			metric.timestamp = metrics.getTimestamp();
			metric.tags = Collections.singletonMap("host", metrics.getHost());
			
			list.metrics.add(metric);
		}

		return SERIALIZER.toString(list, false);
	}

	@SerializableType
	public static class MetricList {
		@Value
		public List<Metric> metrics = new ArrayList<>();
	}

	@SerializableType
	public static class Metric {
		@Attribute
		public String name;
		@Attribute
		public Number value;
		@Attribute
		public long timestamp;
		@Attribute
		public Map<String, String> tags;
	}
	
	/**
	 * Writes Double and Float values as floating point and any other Number as a long, so an
	 * Integer 7 is written as 7 and a BigDecimal 2.9 is truncated to 2.
	 */
	@Presenter
	public static void present(Number n, IPresentationValue v) {
		if (n instanceof Double) {
			v.setValue(n.doubleValue());
		} else if (n instanceof Float) {
			v.setValue(n.floatValue());
		} else {
			v.setValue(n.longValue());
		}
	}
}
