/*
 * Stand-in for the host's run target selection: a tree of choices, each naming an application
 * (uid) and the browser or device it runs on (targetUid).
 */
package com.ibm.rational.test.lt.core.moeb.model.transfer.injector;

public class TargetSelection {

	public enum Type {
		ConfigChoice, Application, Target
	}

	public enum ChoiceType {
		Classic, Compound
	}

	public Type type;
	public ChoiceType choice_type;
	public String uid;
	public String targetUid;
	public TargetSelection[] children;
}
