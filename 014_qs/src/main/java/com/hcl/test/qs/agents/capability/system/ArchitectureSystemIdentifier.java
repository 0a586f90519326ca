/*
 * Reports the host's processor architecture as one system capability named "architecture", holding
 * a single "name" value read from the os.arch system property. The capability is built on the
 * first contribute call, cached in the instance, and that same object is added to the given
 * context on each later call.
 */
package com.hcl.test.qs.agents.capability.system;

import com.hcl.test.qs.agents.capability.AppIdentifier;
import com.hcl.test.qs.agents.capability.CapabilityCategory;
import com.hcl.test.qs.agents.capability.CapabilityContext;
import com.hcl.test.qs.agents.capability.impl.Capability;
import com.hcl.test.qs.agents.capability.impl.CapabilityValue;
import com.hcl.test.qs.agents.capability.impl.CapabilityValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The system identifier generates a list of fixed capabilities related to the
 * host architecture.
 *
 */
public class ArchitectureSystemIdentifier implements AppIdentifier {
    private Capability archCapability;

    /**
     * {@inheritDoc}
     */
    @Override
    public void contribute(CapabilityContext cb) {

        // The null check builds the capability only once per instance, so os.arch is read on the
        // first call alone.
        if (archCapability == null) {
            CapabilityValues cvs = createArchitectureCapabilityValues();
            archCapability = new Capability("architecture", Collections.singletonList(cvs), CapabilityCategory.SYSTEM);
        }
        cb.addCapability(archCapability);
    }

    public static String getOSArchitecture() {
        // System.getProperty returns null when the JVM defines no os.arch, and that null becomes
        // the value.
        return System.getProperty("os.arch");
    }

    private static CapabilityValues createArchitectureCapabilityValues() {
        List<CapabilityValue> val = new ArrayList<CapabilityValue>();
        CapabilityValue archName = new CapabilityValue("name", getOSArchitecture(), "");
        val.add(archName);
        // The first argument is where OSSystemIdentifier passes an icon name; null leaves these
        // values without one.
        CapabilityValues architectureCapabilityValues = new CapabilityValues(null, val);
        return architectureCapabilityValues;
    }
}
