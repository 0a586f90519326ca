package com.hcl.test.qs.agents.capability.system;

import com.hcl.test.qs.agents.capability.AppIdentifier;
import com.hcl.test.qs.agents.capability.IdenifierFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the list of registered system identifiers.
 */
public class SystemIdentifierFactory implements IdenifierFactory {

    private static SystemIdentifierFactory theSystemIdentifierFactory = null;
    private List<AppIdentifier> systemIdentifiers = new ArrayList<AppIdentifier>();

    /**
     * Registers the identifiers of the host's operating system, architecture and MAC address.
     */
    private SystemIdentifierFactory() {
        addAppIdentifier(new OSSystemIdentifier());
        addAppIdentifier(new ArchitectureSystemIdentifier());
        addAppIdentifier(new MACSystemIdentifier());
    }

    /**
     * Creates the single instance on the first call; every later call returns that same instance.
     */
    public static SystemIdentifierFactory getInstance() {
        if (theSystemIdentifierFactory == null) {
            theSystemIdentifierFactory = new SystemIdentifierFactory();
        }
        return theSystemIdentifierFactory;
    }

    /**
     * @return the list of system identifiers added so far.
     */
    @Override
    public List<AppIdentifier> getIdentifiers() {
        // Returns the backing list itself, so changes made through it are seen by every user of
        // the factory.
        return systemIdentifiers;

    }

    /**
     * Add the identifier to the list of known identifiers.
     * 
     * @param appIdentifier The application identifier instance to add.
     */
    @Override
    public void addAppIdentifier(AppIdentifier appIdentifier) {
        // Duplicates are kept, so adding the same identifier twice makes it appear twice.
        systemIdentifiers.add(appIdentifier);
    }

}
