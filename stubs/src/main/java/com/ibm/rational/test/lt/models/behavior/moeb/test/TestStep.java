/*
 * Stand-in for the host's UI test model: a step acting on a target element of a page, with the
 * page data recorded for it (snapshot and element hierarchy), its parameters and properties.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.ImageData;

import com.ibm.rational.test.common.models.behavior.CBActionElement;
import com.ibm.rational.test.lt.models.behavior.common.LTAnnotation;

public class TestStep extends CBActionElement {

	private final String id;
	private String grammarID;
	private String objectID;
	private String location;
	private short kindOfFinder;
	private String moebElementProperties;
	private IdentifiedBy identifiedBy;
	private ImageData snapshot;
	private String hierarchy;
	private final List<TestParameter> parameters = new ArrayList<TestParameter>();
	private final List<LTAnnotation> annotations = new ArrayList<LTAnnotation>();
	private final Map<String, String> properties = new LinkedHashMap<String, String>();
	private final Map<String, Object> tempAttributes = new HashMap<String, Object>();

	public TestStep(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getGrammarID() {
		return grammarID;
	}

	public void setGrammarID(String grammarID) {
		this.grammarID = grammarID;
	}

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public short getKindOfFinder() {
		return kindOfFinder;
	}

	public void setKindOfFinder(short kindOfFinder) {
		this.kindOfFinder = kindOfFinder;
	}

	public String getMoebElementProperties() {
		return moebElementProperties;
	}

	public void setMoebElementProperties(String moebElementProperties) {
		this.moebElementProperties = moebElementProperties;
	}

	public IdentifiedBy getIdentifiedBy() {
		return identifiedBy;
	}

	public void setIdentifiedBy(IdentifiedBy identifiedBy) {
		this.identifiedBy = identifiedBy;
	}

	public ImageData getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(ImageData snapshot) {
		this.snapshot = snapshot;
	}

	public String getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(String hierarchy) {
		this.hierarchy = hierarchy;
	}

	public List<TestParameter> getParameters() {
		return parameters;
	}

	public List<LTAnnotation> getAnnotations() {
		return annotations;
	}

	/** Properties saved with the test. */
	public Map<String, String> getProperties() {
		return properties;
	}

	/** Attributes kept while the test is open, not saved. */
	public Object getTempAttribute(String name) {
		return tempAttributes.get(name);
	}

	public void setTempAttribute(String name, Object value) {
		tempAttributes.put(name, value);
	}

	public void unsetTempAttribute(String name) {
		tempAttributes.remove(name);
	}
}
