package com.hcl.test.serialization.presentation;

import com.hcl.test.serialization.InvalidContentException;

/**
 * The Interface IDeserializerHelper.
 */
public interface IDeserializerHelper {

    /**
     * The Interface IAbstractNodeBuilder.
     */
    interface IAbstractNodeBuilder {

        /**
         * Creates a member for an element.
         *
         * @param name
         *            the member name
         * @return the member, null to ignore
         */
        INodeMember createMember(String name);

        /**
         * Gets the object built from this builder.
         *
         * @return the object
         * @throws InvalidContentException
         *             if the object can not be build
         */
        Object getObject() throws InvalidContentException;

    }

    /**
     * The Interface INodeMember.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeMember {

    }

    /**
     * The Interface INullableAttribute.
     */
    interface INullableAttribute {

        /**
         * Sets the attribute value to null.
         *
         * @throws InvalidContentException
         *             in case of error
         */
        void setNull() throws InvalidContentException;

        /**
         * Sets the attribute value non null.
         *
         * @throws InvalidContentException
         *             if non null is not compatible with the value
         */
        void setNotNull() throws InvalidContentException;

    }

    /**
     * The Interface INodeUntypedMember.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeUntypedMember
        extends
            INodeMember {

        /**
         * Gets the implicit type when no type attribute is present.
         *
         * @return the implicit type qualified name
         */
        String getImplicitType();

    }

    /**
     * The Interface INodeBuilder.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeBuilder
        extends
            IAbstractNodeBuilder {

    }

    /**
     * The Interface IAnonymousListNodeBuilder.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface IAnonymousListNodeBuilder
        extends
            IAbstractNodeBuilder {

        /**
         * Creates an anonymous child list member.
         *
         * @return the member
         */
        INodeChildList createAnonymousListMember();

        /**
         * Creates a dedicated member as a node attribute.
         *
         * @param name
         *            the member name
         * @return the member as a node attribute
         */
        @Override
        INodeAttribute createMember(String name);

    }

    /**
     * The Interface INodeAttributes.
     */
    interface INodeAttributes {

        /**
         * Gets an attribute value.
         *
         * @param name
         *            the attribute name
         * @return the attribute value
         */
        String getValue(String name);

    }

    /**
     * The Interface IDelegateMember.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface IDelegateMember
        extends
            INodeMember {

        /**
         * Gets the deserializer helper.
         *
         * @return the deserializer helper
         */
        IDeserializerHelper getDeserializerHelper();

    }

    /**
     * The Interface INodeDelegateUntypedChild.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeDelegateUntypedChild
        extends
            INodeChild,
            INodeUntypedMember,
            IDelegateMember {

    }

    /**
     * The Interface INodeDelegateChild.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeDelegateChild
        extends
            INodeChild,
            IDelegateMember {

    }

    /**
     * The Interface INodeChild.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeChild
        extends
            INodeMember {

        /**
         * Sets the value.
         *
         * @param value
         *            the new value
         * @throws InvalidContentException
         *             if the object can not be injected
         */
        void setValue(Object value) throws InvalidContentException;

    }

    /**
     * The Interface INodeChildList.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeChildList
        extends
            INodeMember {

        /**
         * Adds a value.
         *
         * @param value
         *            the value
         * @throws InvalidContentException
         *             if the object can not be injected
         */
        void addValue(Object value) throws InvalidContentException;

    }

    /**
     * The Interface INodeChildMap.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeChildMap
        extends
            INodeMember {

        /**
         * Adds an entry.
         *
         * @param key
         *            the entry key
         * @param value
         *            the entry value
         * @throws InvalidContentException
         *             if the object can not be injected
         */
        void addEntry(
                      String key,
                      Object value)
                throws InvalidContentException;

    }

    /**
     * The Interface INodeUntypedChildList.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeUntypedChildList
        extends
            INodeChildList,
            INodeUntypedMember {

    }

    /**
     * The Interface INodeDelegateUntypedChildList.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeDelegateUntypedChildList
        extends
            INodeChildList,
            INodeUntypedMember,
            IDelegateMember {

    }

    /**
     * The Interface INodeDelegateChildList.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeDelegateChildList
        extends
            INodeChildList,
            IDelegateMember {

    }

    /**
     * The Interface INodeUntypedChildMap.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeUntypedChildMap
        extends
            INodeChildMap,
            INodeUntypedMember {

    }

    /**
     * The Interface INodeDelegateUntypedChildMap.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeDelegateUntypedChildMap
        extends
            INodeChildMap,
            INodeUntypedMember,
            IDelegateMember {

    }

    /**
     * The Interface INodeDelegateChildMap.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeDelegateChildMap
        extends
            INodeChildMap,
            IDelegateMember {

    }

    /**
     * The Interface INodeUntypedChild.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeUntypedChild
        extends
            INodeChild,
            INodeUntypedMember {

    }

    /**
     * The Interface INodeAttribute.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeAttribute
        extends
            INodeMember {

        /**
         * Sets the value.
         *
         * @param value
         *            the new value
         * @throws InvalidContentException
         *             if the object can not be injected
         */
        void setValue(String value) throws InvalidContentException;

    }

    /**
     * The Interface INodeListAttribute.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeListAttribute
        extends
            INodeMember {

        /**
         * Adds a value.
         *
         * @param value
         *            the value
         * @throws InvalidContentException
         *             if the object can not be injected
         */
        void addValue(String value) throws InvalidContentException;

    }

    /**
     * The Interface INodeMapAttribute.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeMapAttribute
        extends
            INodeMember {

        /**
         * Adds an entry.
         *
         * @param key
         *            the entry key
         * @param value
         *            the entry value
         * @throws InvalidContentException
         *             if the object can not be injected
         */
        void addEntry(
                      String key,
                      String value)
                throws InvalidContentException;

    }

    /**
     * The Interface INodeListNullableAttribute.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeListNullableAttribute
        extends
            INodeListAttribute,
            INullableAttribute {

    }

    /**
     * The Interface INodeMapNullableAttribute.
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface INodeMapNullableAttribute
        extends
            INodeMapAttribute,
            INullableAttribute {

    }

    /** The ignore attribute instance. */
    public static INodeAttribute IGNORE_ATTRIBUTE = new INodeAttribute() {

        // Shared no-op attribute: whatever value is set is discarded and no exception is thrown,
        // so a builder can hand it out for a member whose content should be skipped.
        @Override
        public void setValue(String value) {
            // ignored
        }

    };

    /** The ignore list attribute instance. */
    public static INodeListAttribute IGNORE_LIST_ATTRIBUTE = new INodeListAttribute() {

        // No-op list attribute: every added value is discarded and no exception is thrown, so list
        // content for an unwanted member can be read and dropped.
        @Override
        public void addValue(String value) {
            // ignored
        }

    };

    /**
     * Creates a new object builder.
     *
     * @param elementIdentifier
     *            the element identifier or null
     * @param attributes
     *            the object attributes
     * @return the builder or null if no object
     */
    IAbstractNodeBuilder createObject(
                                      String elementIdentifier,
                                      INodeAttributes attributes);

}
