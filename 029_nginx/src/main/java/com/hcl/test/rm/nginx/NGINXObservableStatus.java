package com.hcl.test.rm.nginx;

import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMObservableDataBuilder;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.expressions.IRMExpression;

/**
 * Common class between {@link NGINXStubStatus} and {@link NGINXPlusApi}.
 *
 */
public abstract class NGINXObservableStatus implements INGINXObservableStatus {

    /**
     * All observables are added with a variable, either directly from the result of the query or after computing them depending on previous measures.
     * 
     * <p>
     * The variable name is the arbitrary key of the {@link RMObservableData}, and serves to retrieve the observation value.
     * 
     * @param observableContainer
     *            the {@link RMObservableContainer} to add this {@link RMObservableData} to
     * @param name
     *            a message key to the case
     * @param variable
     *            the variable name
     */
    protected static void addObservableData(RMObservableContainer observableContainer, String name, String variable) {
        // The same key is used as the name and as the NLS description key. The variable must match
        // a key put in the variables map.
        new RMObservableDataBuilder(observableContainer) //
                .addToParent()//
                .withName(name) //
                .withNLSDescription(name) //
                .withArbitrary("variable", variable)
                .build();
    }

    /**
     * Binds the observable to an expression instead of a variable. DELTA handling means the value
     * is derived from the previous measure as well as the current one.
     */
    protected static void addObservableData(
            RMObservableContainer observableContainer,
            String name,
            IRMExpression expression) {
        new RMObservableDataBuilder(observableContainer) //
            .addToParent()//
            .withName(name) //
            .withNLSDescription(name) //
            .withSpecialHandling(RMObservableData.SpecialHandling.DELTA)//
            .withArbitrary("expression", expression)
            .build();
    }

    /**
     * Adds a criterion (leaf nodes).
     *
     * @param observableContainer
     * @param name
     * @param description
     */
    protected static void addNPObservableData(RMObservableContainer observableContainer, String name, String description) {
        // The description is literal text, not an NLS key, and the variable key is the name
        // itself.
        new RMObservableDataBuilder(observableContainer) //
        .addToParent()//
        .withName(name) //
        .withDescription(description)
        .withArbitrary("variable", name)
        .build();
    }
    /**
     * The variable key is "parentName.name", so parent "up1" and name "active" give "up1.active".
     * Whatever fills the variables must use the same dotted key.
     */
    protected static void addNPObservableData(RMObservableContainer observableContainer, String name, String description, String parentName, String parentType) {
        new RMObservableDataBuilder(observableContainer) //
        .addToParent()//
        .withName(name) //
        .withDescription(description)
        .withArbitrary("variable", parentName+"."+name)
        .withArbitrary("parentName", parentName)
        .withArbitrary("parentType", parentType)
        .build();
    }
    /**
     * The key has three levels, "parentNodeName.parentName.name", so "n", "p" and "x" give
     * "n.p.x".
     */
    protected static void addNPObservableData(RMObservableContainer observableContainer, String name, String description, String parentNodeName, String parentName, String parentType) {
            new RMObservableDataBuilder(observableContainer) //
        .addToParent()//
        .withName(name) //
        .withDescription(description)
            .withArbitrary("variable", parentNodeName+"."+parentName+"."+name)
            .withArbitrary("parentName", parentName)
            .withArbitrary("parentType", parentType)
            .withArbitrary("parentNodeName", parentNodeName)
        .build();
    }

    /** Cached parameters computed by the constructor. */
    protected NGINXParameters parameters;

    /** Computed {@link RMSourceInfo}. */
    protected RMSourceInfo sourceInfo;



    /*
     * (non-Javadoc)
     * @see com.hcl.test.rm.nginx.INGINXObservableStatus#getSourceInfo()
     */
    @Override
    public RMSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    /*
     * (non-Javadoc)
     * @see com.hcl.test.rm.nginx.INGINXObservableStatus#getParameters()
     */
    @Override
    public NGINXParameters getParameters() {
        return parameters;
    }

}
