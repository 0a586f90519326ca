package com.hcl.test.qs.agents.capability.application;

import com.hcl.test.qs.agents.capability.AppIdentifier;
import com.hcl.test.qs.agents.capability.IdenifierFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the list of registered application identifiers.
 */
public class ApplicationIdentifierFactory implements IdenifierFactory {

    private static ApplicationIdentifierFactory theApplicationIdentifierFactory = null;
    private List<AppIdentifier> applicationIdentifiers = new ArrayList<AppIdentifier>();

    /**
     * Creates the single instance on the first call; every later call returns that same instance.
     */
    public static ApplicationIdentifierFactory getInstance() {
        if (theApplicationIdentifierFactory == null) {
            theApplicationIdentifierFactory = new ApplicationIdentifierFactory();
        }
        return theApplicationIdentifierFactory;
    }

    /**
     * @return the list of application identifiers added so far.
     */
    @Override
    public List<AppIdentifier> getIdentifiers() {
        // Returns the backing list itself, so changes made through it are seen by every user of
        // the factory.
        return applicationIdentifiers;

    }

    /**
     * Add the identifier to the list of known identifiers.
     * 
     * @param appIdentifier The application identifier instance to add.
     */
    @Override
    public void addAppIdentifier(AppIdentifier appIdentifier) {
        // Duplicates are kept, so adding the same identifier twice makes it appear twice.
        applicationIdentifiers.add(appIdentifier);
    }

}
