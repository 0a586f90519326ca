/*
 * Reports one MAC address of the host as a system capability named "nicmac". The address comes
 * from the first network interface, in enumeration order, that exposes a hardware address, written
 * as uppercase hex byte pairs joined by hyphens. The capability is built on the first contribute
 * call, cached in the instance, and the same object is added on each later call.
 */
package com.hcl.test.qs.agents.capability.system;

import com.hcl.test.qs.agents.capability.AppIdentifier;
import com.hcl.test.qs.agents.capability.CapabilityCategory;
import com.hcl.test.qs.agents.capability.CapabilityContext;
import com.hcl.test.qs.agents.capability.impl.Capability;
import com.hcl.test.qs.agents.capability.impl.CapabilityValue;
import com.hcl.test.qs.agents.capability.impl.CapabilityValues;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The system identifier generates a list of fixed capabilities related to the
 * host mac address
 *
 */
public class MACSystemIdentifier implements AppIdentifier {
    private Capability macCapability;

    /**
     * {@inheritDoc}
     */
    @Override
    public void contribute(CapabilityContext cb) {

        // Because of this cache, the interfaces are scanned once per instance, and later network
        // changes are not seen.
        if (macCapability == null) {
            CapabilityValues cvs = createMACCapabilityValues();
            macCapability = new Capability("nicmac", Collections.singletonList(cvs), CapabilityCategory.SYSTEM);
        }
        cb.addCapability(macCapability);

    }

    private static CapabilityValues createMACCapabilityValues() {
        List<CapabilityValue> val = new ArrayList<CapabilityValue>();
        // The value is null when no interface reports a hardware address or the lookup throws.
        CapabilityValue macValue = new CapabilityValue("name", getMACId(), "");
        val.add(macValue);
        CapabilityValues macCapabilityValues = new CapabilityValues(null, val);
        return macCapabilityValues;
    }

    public static String getMACId() {
        try {
            Enumeration<NetworkInterface> networkEnum = NetworkInterface.getNetworkInterfaces();
            byte[] mac;
            // looping over all the interfaces until we find a mac address.
            while (networkEnum.hasMoreElements()) {
                NetworkInterface ni = networkEnum.nextElement();
                // Interfaces without a hardware address, such as loopback, return null here and
                // are skipped.
                mac = ni.getHardwareAddress();
                if (mac != null) {
                    String[] hexadecimal = new String[mac.length];
                    for (int i = 0; i < mac.length; i++) {
                        // %02X pads each byte to two uppercase hex digits and prints negative
                        // bytes as unsigned, so bytes 0x00, 0x1A, 0xAB give "00", "1A", "AB" and
                        // the result "00-1A-AB".
                        hexadecimal[i] = String.format("%02X", mac[i]);
                    }
                    // Returning here means only the first interface with an address is used.
                    return String.join("-", hexadecimal);
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no interface has a hardware address or an exception was printed above.
        return null;
    }
}
