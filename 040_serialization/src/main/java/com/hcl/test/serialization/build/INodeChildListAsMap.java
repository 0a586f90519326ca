package com.hcl.test.serialization.build;

/**
 * A map whose key comes from getKeyAttributeName, or from the whole object.
 */
public interface INodeChildListAsMap extends INodeAbstractChildMap {
    /**
     * Returns name of the key attribute, that is an attribute of the wrapping element.
     * 
     * @return name of the key attribute or {@code null} if the whole object is the key
     */
    public String getKeyAttributeName();
}
