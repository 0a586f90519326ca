/*
 * Packages the serializer and deserializer modifiers as a Jackson module. Registering it on a
 * mapper writes password-annotated fields as {"s-filter": ...} objects and reads them back.
 */
package com.hcl.test.rm.extension.source.parameters.sfilter;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;

public class RMSFilterModule extends Module {

    private static final String MODULE_NAME = "RMSFilter";
    private static final String GROUP_ID = "com.hcl.test.rm";
    private static final String ARTIFACT_ID = "jackson-json-rm-s-filter";
    /**
     * Each module instance creates one modifier of each kind and hands both to every mapper it is
     * set up on.
     */
    private BeanSerializerModifier serializerModifier = new RMSBeanSerializerModifier();
	private BeanDeserializerModifier deserializerModifier = new RMSBeanDeserializerModifier();

	@Override
    public String getModuleName() {
        return MODULE_NAME;
    }

	@Override
    public Version version() {
        // Reports version 1.0.0 with no snapshot tag, under this module's group and artifact ids.
        return new Version(1, 0, 0, null, GROUP_ID, ARTIFACT_ID);
    }

	@Override
    public void setupModule(SetupContext context) {
        context.addBeanSerializerModifier(serializerModifier);
        context.addBeanDeserializerModifier(deserializerModifier);
    }


}
