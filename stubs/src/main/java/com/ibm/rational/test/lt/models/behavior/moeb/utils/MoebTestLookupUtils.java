/*
 * Stand-in for the host's test lookup: walks a test's elements depth first and hands each one of
 * interest to a tester.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;

import com.ibm.rational.test.common.models.behavior.CBActionElement;

public class MoebTestLookupUtils {

	public interface ILookupTester {
		boolean isOfInterest(EObject element);

		boolean test(EObject element);
	}

	/** Returns the elements the tester accepted. */
	public static List<EObject> lookup(CBActionElement root, ILookupTester tester, IProgressMonitor monitor) {
		List<EObject> found = new ArrayList<EObject>();
		visit(root, tester, found);
		return found;
	}

	private static void visit(CBActionElement element, ILookupTester tester, List<EObject> found) {
		for (CBActionElement child : new ArrayList<CBActionElement>(element.getElements())) {
			if (tester.isOfInterest(child) && tester.test(child)) {
				found.add(child);
			}
			visit(child, tester, found);
		}
	}
}
