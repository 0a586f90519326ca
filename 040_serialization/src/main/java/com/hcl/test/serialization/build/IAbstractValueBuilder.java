package com.hcl.test.serialization.build;

import com.hcl.test.serialization.InvalidContentException;

/**
 * Abstract {@link IBuilder}, which can output the built object
 */
public interface IAbstractValueBuilder extends IBuilder {
    /**
     * Create the object from the built data
     * 
     * @return created object
     * @throws InvalidContentException
     *             content is invalid and cannot be created to the object
     */
    public Object getObject() throws InvalidContentException;
}
