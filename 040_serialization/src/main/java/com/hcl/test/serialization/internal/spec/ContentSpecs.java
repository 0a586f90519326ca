/*
 * Describes, one nested class per shape of field, how a value reached through an accessor is
 * written to a serialized node and read back from it. Each spec keeps its accessor in Spec and
 * reports an AttributeKind, a type and a complexity flag through the abstract bases. It also hands
 * out lambdas: member presenters that read the value from an object and add it to a node under a
 * name, content presenters that set it as the node's own value, and setters built by
 * ContentSetters for reading. A per-spec ifNull flag decides whether a null value is still passed
 * to the node or skipped. Implicit variants carry a fixed type string, explicit variants report a
 * null type and use the typed node calls, and External variants route member output through a
 * supplied presenter and hand their builder to the setter.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.build.INodeChild;
import com.hcl.test.serialization.build.INodeMember;
import com.hcl.test.serialization.internal.spec.Accessors.AbstractAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.BooleanAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.DoubleAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.EnumAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.FloatAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.IntAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.ListAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.LongAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.MapAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.ObjectAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.StringAccessor;
import com.hcl.test.serialization.internal.spec.presenter.IContentPresenter;
import com.hcl.test.serialization.internal.spec.presenter.IMemberPresenter;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.presentation.IStringProvider;
import com.hcl.test.serialization.presentation.IValueProvider;
import com.hcl.test.serialization.presentation.ObjectAsStringProvider;
import com.hcl.test.serialization.spec.IMapEntryParser;
import com.hcl.test.serialization.spec.IValueParser;

import java.util.Map;

/**
 * Serves only as a namespace: every spec is a static nested class, so each is created without an
 * enclosing instance, and bases such as Spec and ObjectListSpec can be declared below the classes
 * that extend them.
 */
public class ContentSpecs {
   /**
    * Base for single scalar values. It fixes the kind to ATTRIBUTE and complexity to false, and
    * implements ISerializedValuableContentSpec, so every subclass supplies a content presenter as
    * well as a member presenter. Type, presenters and setter are left to the subclasses.
    */
   public static abstract class AttributeSpec<A extends AbstractAccessor> extends Spec<A> implements ISerializedValuableContentSpec {
      public AttributeSpec(A accessor) {
         super(accessor);
      }
      
      @Override
      public AttributeKind getKind() {
         return AttributeKind.ATTRIBUTE;
      }
      
      @Override
      public boolean isComplex() {
         return false;
      }
   }
   
   /**
    * Base for a list of simple values kept in one attribute. It reports ATTRIBUTE_LIST and counts
    * as complex. Its type defaults to String.class, which ValueList replaces with its provider's
    * type and StringList keeps.
    */
   public static abstract class AttributeListSpec<A extends AbstractAccessor> extends Spec<A> {
      public AttributeListSpec(A accessor) {
         super(accessor);
      }
      
      @Override
      public AttributeKind getKind() {
         return AttributeKind.ATTRIBUTE_LIST;
      }
      
      @Override
      public boolean isComplex() {
         return true;
      }
      
      @Override
      public Object getType() {
         return String.class;
      }
   }
   
   /**
    * Base for a map of simple values. Only the kind ATTRIBUTE_MAP and complexity are fixed here;
    * ValueMap supplies type, presenter and setter. It does not implement
    * ISerializedValuableContentSpec, and ValueMap defines no content presenter.
    */
   public static abstract class AttributeMapSpec<A extends AbstractAccessor> extends Spec<A> {
      public AttributeMapSpec(A accessor) {
         super(accessor);
      }
      
      @Override
      public AttributeKind getKind() {
         return AttributeKind.ATTRIBUTE_MAP;
      }
      
      @Override
      public boolean isComplex() {
         return true;
      }
   }
   
   /**
    * Spec for a primitive boolean. With no ifNull flag, its member presenter calls addAttribute on
    * every run without any null test, unlike the wrapper specs further down.
    */
   public static class BooleanValue extends AttributeSpec<BooleanAccessor> {
      public BooleanValue(BooleanAccessor accessor) {
         super(accessor);
      }
      
      @Override
      public Object getType() {
         return boolean.class;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         // The name is captured when the presenter is built, so one spec can yield presenters for
         // several names. The value is read afresh from o each time the lambda runs, not when it
         // is created.
         return ((o,n)->n.addAttribute(name,accessor.get(o)));
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         // Writes the value as the node's own content rather than as a named attribute, which is
         // why no name is taken here.
         return ((o,n)->n.setValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         // Reading goes the other way: the member ContentSetters builds is bound to the given
         // parent and to the same accessor the presenters read through.
         return ContentSetters.booleanAttribute(parent,accessor);
      }
   }
   
   /**
    * Same pattern as BooleanValue for int. Only the reported type and the ContentSetters factory
    * differ, and there is no null handling.
    */
   public static class IntValue extends AttributeSpec<IntAccessor> {
      public IntValue(IntAccessor accessor) {
         super(accessor);
      }
      
      @Override
      public Object getType() {
         return int.class;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         return ((o,n)->n.addAttribute(name,accessor.get(o)));
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         return ((o,n)->n.setValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.intAttribute(parent,accessor);
      }
   }
   
   /**
    * Same pattern as BooleanValue for long. It reports long.class and reads back through
    * ContentSetters.longAttribute.
    */
   public static class LongValue extends AttributeSpec<LongAccessor> {
      public LongValue(LongAccessor accessor) {
         super(accessor);
      }
      
      @Override
      public Object getType() {
         return long.class;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         return ((o,n)->n.addAttribute(name,accessor.get(o)));
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         return ((o,n)->n.setValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.longAttribute(parent,accessor);
      }
   }
   
   /**
    * Same pattern as BooleanValue for float. It reports float.class and reads back through
    * ContentSetters.floatAttribute.
    */
   public static class FloatValue extends AttributeSpec<FloatAccessor> {
      public FloatValue(FloatAccessor accessor) {
         super(accessor);
      }
      
      @Override
      public Object getType() {
         return float.class;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         return ((o,n)->n.addAttribute(name,accessor.get(o)));
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         return ((o,n)->n.setValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.floatAttribute(parent,accessor);
      }
   }
   
   /**
    * Same pattern as BooleanValue for double. It reports double.class and reads back through
    * ContentSetters.doubleAttribute.
    */
   public static class DoubleValue extends AttributeSpec<DoubleAccessor> {
      public DoubleValue(DoubleAccessor accessor) {
         super(accessor);
      }
      
      @Override
      public Object getType() {
         return double.class;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         return ((o,n)->n.addAttribute(name,accessor.get(o)));
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         return ((o,n)->n.setValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.doubleAttribute(parent,accessor);
      }
   }
   
   /**
    * Adds the ifNull flag for single values that may be null. When it is true, subclasses still
    * call addAttribute with a null value. When it is false, they skip the call, so no attribute is
    * written for that member.
    */
   public static abstract class NullableValue<A extends AbstractAccessor> extends AttributeSpec<A> {
      /**
       * Fixed at construction, so every presenter a spec builds later follows the same choice.
       */
      protected final boolean ifNull;
      
      public NullableValue(A accessor, boolean ifNull) {
         super(accessor);
         this.ifNull = ifNull;
      }
   }

   /**
    * Spec for a String field that follows the ifNull rule. It reports String.class and reads back
    * through ContentSetters.stringAttribute.
    */
   public static class StringValue extends NullableValue<StringAccessor> {
      public StringValue(StringAccessor accessor, boolean ifNull) {
         super(accessor, ifNull);
      }
      
      @Override
      public Object getType() {
         return String.class;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         // The flag is tested once, when the presenter is built; the returned lambda carries no
         // flag test of its own, only the value check in the second form.
         if(ifNull) {
            return ((o,n)-> {
               String value = accessor.get(o);
               n.addAttribute(name, value);
            });
         }
         // Example: with ifNull false and the accessor giving null, the lambda adds nothing; given
         // "abc", it calls addAttribute(name, "abc").
         return ((o,n)-> {
            String value = accessor.get(o);
            if(value != null) {
               n.addAttribute(name, value);
            }
         });
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         // Neither mode applies a null check here: whatever the accessor returns, null included,
         // goes to setValue.
         return ((o,n)->n.setValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.stringAttribute(parent,accessor);
      }
   }
   
   /**
    * Boxed Boolean counterpart of BooleanValue. Because the value can be null, it follows the
    * ifNull rule, and it reports Boolean.class rather than boolean.class.
    */
   public static class BooleanWrapperValue extends NullableValue<ObjectAccessor<Boolean>> {
      public BooleanWrapperValue(ObjectAccessor<Boolean> accessor, boolean ifNull) {
         super(accessor,ifNull);
      }
      
      @Override
      public Object getType() {
         return Boolean.class;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               // Read into a local so the same object is both tested and passed in the skipping
               // form, and so both forms read the accessor once per call.
               Boolean value = accessor.get(o);
               n.addAttribute(name,value);
            });
         }
         return ((o,n)-> {
            Boolean value = accessor.get(o);
            if(value != null) {
               n.addAttribute(name,value);
            }
         });
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         return ((o,n)->n.setValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.booleanWrapperAttribute(parent,accessor);
      }
   }
   
   /**
    * Boxed Integer counterpart of IntValue. It follows the ifNull rule and reports Integer.class.
    */
   public static class IntWrapperValue extends NullableValue<ObjectAccessor<Integer>> {
      public IntWrapperValue(ObjectAccessor<Integer> accessor, boolean ifNull) {
         super(accessor,ifNull);
      }
      
      @Override
      public Object getType() {
         return Integer.class;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Integer value = accessor.get(o);
               n.addAttribute(name,value);
            });
         }
         return ((o,n)-> {
            Integer value = accessor.get(o);
            if(value != null) {
               n.addAttribute(name,value);
            }
         });
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         return ((o,n)->n.setValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.intWrapperAttribute(parent,accessor);
      }
   }
   
   /**
    * Boxed Long counterpart of LongValue. It follows the ifNull rule and reports Long.class.
    */
   public static class LongWrapperValue extends NullableValue<ObjectAccessor<Long>> {
      public LongWrapperValue(ObjectAccessor<Long> accessor, boolean ifNull) {
         super(accessor,ifNull);
      }
      
      @Override
      public Object getType() {
         return Long.class;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Long value = accessor.get(o);
               n.addAttribute(name,value);
            });
         }
         return ((o,n)-> {
            Long value = accessor.get(o);
            if(value != null) {
               n.addAttribute(name,value);
            }
         });
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         return ((o,n)->n.setValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.longWrapperAttribute(parent,accessor);
      }
   }
   
   /**
    * Boxed Float counterpart of FloatValue. It follows the ifNull rule and reports Float.class.
    */
   public static class FloatWrapperValue extends NullableValue<ObjectAccessor<Float>> {
      public FloatWrapperValue(ObjectAccessor<Float> accessor, boolean ifNull) {
         super(accessor,ifNull);
      }
      
      @Override
      public Object getType() {
         return Float.class;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Float value = accessor.get(o);
               n.addAttribute(name,value);
            });
         }
         return ((o,n)-> {
            Float value = accessor.get(o);
            if(value != null) {
               n.addAttribute(name,value);
            }
         });
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         return ((o,n)->n.setValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.floatWrapperAttribute(parent,accessor);
      }
   }
   
   /**
    * Boxed Double counterpart of DoubleValue. It follows the ifNull rule and reports Double.class.
    */
   public static class DoubleWrapperValue extends NullableValue<ObjectAccessor<Double>> {
      public DoubleWrapperValue(ObjectAccessor<Double> accessor, boolean ifNull) {
         super(accessor,ifNull);
      }
      
      @Override
      public Object getType() {
         return Double.class;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Double value = accessor.get(o);
               n.addAttribute(name,value);
            });
         }
         return ((o,n)-> {
            Double value = accessor.get(o);
            if(value != null) {
               n.addAttribute(name,value);
            }
         });
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         return ((o,n)->n.setValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.doubleWrapperAttribute(parent,accessor);
      }
   }
   
   /**
    * Spec for an enum field. It follows the ifNull rule and passes the constant itself, not a
    * string, to addAttribute.
    */
   public static class EnumValue<E extends Enum<E>> extends NullableValue<EnumAccessor<E>> {
      public EnumValue(EnumAccessor<E> accessor, boolean ifNull) {
         super(accessor,ifNull);
      }
      
      @Override
      public Object getType() {
         // The type is not a class literal but whatever enumType gives for this accessor, so one
         // class serves every enum.
         return accessor.enumType();
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               E value = accessor.get(o);
               n.addAttribute(name,value);
            });
         }
         return ((o,n)-> {
            E value = accessor.get(o);
            if(value != null) {
               n.addAttribute(name,value);
            }
         });
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         return ((o,n)->n.setValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         // The EnumAccessor goes to ContentSetters.enumAttribute, so the reading side uses the
         // same accessor as the writing side.
         return ContentSetters.enumAttribute(parent,accessor);
      }
   }
   
   /**
    * Adds ifNull to the attribute-list base and marks the list as valuable content, so each
    * concrete list offers both a member presenter and a content presenter.
    */
   public static abstract class PrimitiveList<T> extends AttributeListSpec<ListAccessor<T>> implements ISerializedValuableContentSpec {
      protected final boolean ifNull;
      
      public PrimitiveList(ListAccessor<T> accessor, boolean ifNull) {
         super(accessor);
         this.ifNull = ifNull;
      }
   }
   
   /**
    * List of any element type T kept in one attribute. The value provider turns elements into
    * output when writing, and the parser is handed to ContentSetters.listAttribute for reading, so
    * the two must agree on the format.
    */
   public static class ValueList<T> extends PrimitiveList<T> implements ISerializedValuableContentSpec {
      /**
       * Despite its name, this is an IValueProvider, used both for getType and for element output.
       */
      protected final IValueProvider<T> presenter;
      protected final IValueParser<T> parser;
      
      public ValueList(ListAccessor<T> accessor, boolean ifNull, IValueProvider<T> presenter, IValueParser<T> parser) {
         super(accessor, ifNull);
         this.presenter = presenter;
         this.parser = parser;
      }

      @Override
      public Object getType() {
         // Replaces the String.class default of AttributeListSpec with the type the provider
         // reports.
         return presenter.getValueType();
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Iterable<T> value = accessor.get(o);
               // The provider travels with the iterable so the node can present each element. With
               // ifNull false, a null list adds nothing.
               n.addAttribute(name, value, presenter);
            });
         }
         return ((o,n)-> {
            Iterable<T> value = accessor.get(o);
            if(value != null) {
               n.addAttribute(name, value, presenter);
            }
         });
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         // Content output also goes through the provider, with no null check before the call.
         return ((o,n)->n.setValue(accessor.get(o), presenter));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.listAttribute(parent,accessor,parser);
      }
   }
   
   /**
    * Strings need neither provider nor parser, so the iterable goes to the node alone and the type
    * stays String.class from AttributeListSpec.
    */
   public static class StringList extends PrimitiveList<String> {
      public StringList(ListAccessor<String> accessor, boolean ifNull) {
         super(accessor, ifNull);
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Iterable<String> value = accessor.get(o);
               n.addAttribute(name, value);
            });
         }
         return ((o,n)-> {
            Iterable<String> value = accessor.get(o);
            if(value != null) {
               n.addAttribute(name, value);
            }
         });
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         // Uses setStringValues rather than the setValue form the other lists use, since no
         // provider is involved.
         return ((o,n)->n.setStringValues(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.stringListAttribute(parent,accessor);
      }
   }
   
   /**
    * Base for one nested object. It reports OBJECT and counts as complex, and narrows getType to
    * String so subclasses return a type name, or null for the explicit kinds.
    */
   public static abstract class ObjectSpec<A extends AbstractAccessor> extends Spec<A> {
      public ObjectSpec(A accessor) {
         super(accessor);
      }
      
      @Override
      public AttributeKind getKind() {
         return AttributeKind.OBJECT;
      }
      
      @Override
      public abstract String getType();
      
      @Override
      public boolean isComplex() {
         return true;
      }
   }
   
   /**
    * Adds ifNull to ObjectListSpec for specs backed by a ListAccessor; both the implicit and the
    * explicit object lists build on it.
    */
   public static abstract class ObjectList<S> extends ObjectListSpec<ListAccessor<S>> {
      protected final boolean ifNull;
      
      public ObjectList(ListAccessor<S> accessor, boolean ifNull) {
         super(accessor);
         this.ifNull = ifNull;
      }
   }
   
   /**
    * List of objects sharing the fixed type name in implicitType. Member output uses addChildList,
    * content output uses setValue, and reading goes through ContentSetters.list with that type.
    */
   public static class ObjectListImplicit<S> extends AbstractObjectListImplicit<S> implements ISerializedValuableContentSpec {
      public ObjectListImplicit(ListAccessor<S> accessor, boolean ifNull, String implicitType) {
         super(accessor, ifNull, implicitType);
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Iterable<S> value = accessor.get(o);
               // No type string goes to the node here; implicitType reaches only the setter,
               // through ContentSetters.list.
               n.addChildList(name, value);
            });
         }
         return ((o,n)-> {
            Iterable<S> value = accessor.get(o);
            if(value != null) {
               n.addChildList(name, value);
            }
         });
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         // The whole iterable, possibly null, becomes the node's content.
         return ((o,n)->n.setValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.list(parent,accessor,implicitType);
      }
   }
   
   /**
    * Same member output as ObjectListImplicit, but routed through n.using(presenter), and reading
    * gets the extra builder. It defines no content presenter and does not implement
    * ISerializedValuableContentSpec, unlike ObjectListImplicit.
    */
   public static class ObjectListImplicitExternal<S> extends AbstractObjectListImplicit<S> {
      /**
       * Used only in member presenters, by switching the node with using before the list is added.
       */
      private final IPresenter presenter;
      /**
       * Passed only to ContentSetters.list for reading.
       */
      private final IBuilder builder;

      public ObjectListImplicitExternal(ListAccessor<S> accessor, boolean ifNull, String implicitType, IPresenter presenter, IBuilder builder) {
         super(accessor, ifNull, implicitType);
         this.presenter = presenter;
         this.builder = builder;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Iterable<S> value = accessor.get(o);
               // using is called on every run, after the value is read; it is skipped along with
               // the add when ifNull is false and the list is null.
               n.using(presenter).addChildList(name, value);
            });
         }
         return ((o,n)-> {
            Iterable<S> value = accessor.get(o);
            if(value != null) {
               n.using(presenter).addChildList(name, value);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.list(parent,accessor,implicitType,builder);
      }
   }
   
   /**
    * List with no fixed element type: getType returns null, and member and content output go
    * through the typed node calls addTypedChildList and setTypedValue. Reading uses
    * ContentSetters.list without a type.
    */
   public static class ObjectListExplicit<S> extends ObjectList<S> implements ISerializedValuableContentSpec {
      public ObjectListExplicit(ListAccessor<S> accessor, boolean ifNull) {
         super(accessor, ifNull);
      }
      
      @Override
      public String getType() {
         return null;
      }

      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Iterable<S> value = accessor.get(o);
               n.addTypedChildList(name, value);
            });
         }
         return ((o,n)-> {
            Iterable<S> value = accessor.get(o);
            if(value != null) {
               n.addTypedChildList(name, value);
            }
         });
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         return ((o,n)->n.setTypedValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.list(parent,accessor);
      }
   }
   
   /**
    * External form of ObjectListExplicit. It routes member output through presenter, gives builder
    * to the setter, and, like ObjectListImplicitExternal, defines no content presenter.
    */
   public static class ObjectListExplicitExternal<S> extends ObjectList<S> {
      private final IPresenter presenter;
      private final IBuilder builder;

      public ObjectListExplicitExternal(ListAccessor<S> accessor, boolean ifNull, IPresenter presenter, IBuilder builder) {
         super(accessor, ifNull);
         this.presenter = presenter;
         this.builder = builder;
      }
      
      @Override
      public String getType() {
         return null;
      }

      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Iterable<S> value = accessor.get(o);
               n.using(presenter).addTypedChildList(name, value);
            });
         }
         return ((o,n)-> {
            Iterable<S> value = accessor.get(o);
            if(value != null) {
               n.using(presenter).addTypedChildList(name, value);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         // The builder version of ContentSetters.list, with no type string, matching the null
         // getType.
         return ContentSetters.list(parent,accessor,builder);
      }
   }
   
   /**
    * Base for a Java list that is presented as a map. It extends ObjectMapSpec, so it reports
    * OBJECT_MAP even though its accessor is a ListAccessor. keyProvider is given to the node when
    * writing, and entryParser is given to ContentSetters.mapToList when reading.
    */
   public static abstract class ObjectListAsMap<S> extends ObjectMapSpec<ListAccessor<S>> {
      protected final boolean ifNull;
      protected final IStringProvider<S> keyProvider;
      /**
       * Used only on the reading side, and only by the getSetter methods of the subclasses.
       */
      protected final IMapEntryParser<S> entryParser;
      
      public ObjectListAsMap(ListAccessor<S> accessor, boolean ifNull, IStringProvider<S> keyProvider, IMapEntryParser<S> entryParser) {
         super(accessor);
         this.ifNull = ifNull;
         this.keyProvider = keyProvider;
         this.entryParser = entryParser;
      }
   }
   
   /**
    * Map-shaped list with the fixed type name implicitType, returned from getType and passed to
    * mapToList.
    */
   public static class ObjectListAsMapImplicit<S> extends ObjectListAsMap<S> {
      protected final String implicitType;

      public ObjectListAsMapImplicit(ListAccessor<S> accessor, boolean ifNull, IStringProvider<S> keyProvider, IMapEntryParser<S> entryParser, String implicitType) {
         super(accessor, ifNull, keyProvider, entryParser);
         this.implicitType = implicitType;
      }
      
      @Override
      public String getType() {
         return implicitType;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Iterable<S> value = accessor.get(o);
               // The list goes to addChildMap with keyProvider, the same call ObjectMapImplicit
               // makes with a real Map.
               n.addChildMap(name, value, keyProvider);
            });
         }
         return ((o,n)-> {
            Iterable<S> value = accessor.get(o);
            if(value != null) {
               n.addChildMap(name, value, keyProvider);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         // Both entryParser and implicitType are needed for reading, so changing either one
         // changes how entries are turned back into list elements.
         return ContentSetters.mapToList(parent,accessor,entryParser,implicitType);
      }
   }
   
   /**
    * External form of ObjectListAsMapImplicit. Only member output, through presenter, and the
    * setter, with builder, change; type and fields are inherited.
    */
   public static class ObjectListAsMapImplicitExternal<S> extends ObjectListAsMapImplicit<S> {
      private final IPresenter presenter;
      private final IBuilder builder;

      public ObjectListAsMapImplicitExternal(ListAccessor<S> accessor, boolean ifNull, IStringProvider<S> keyProvider, IMapEntryParser<S> entryParser, String implicitType, IPresenter presenter, IBuilder builder) {
         super(accessor, ifNull, keyProvider, entryParser, implicitType);
         this.presenter = presenter;
         this.builder = builder;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Iterable<S> value = accessor.get(o);
               n.using(presenter).addChildMap(name, value, keyProvider);
            });
         }
         return ((o,n)-> {
            Iterable<S> value = accessor.get(o);
            if(value != null) {
               n.using(presenter).addChildMap(name, value, keyProvider);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         // Same mapToList call as the parent, with builder added last.
         return ContentSetters.mapToList(parent,accessor,entryParser,implicitType,builder);
      }
   }
   
   /**
    * Map-shaped list with no fixed type. getType returns null, and output uses addTypedChildMap
    * instead of addChildMap.
    */
   public static class ObjectListAsMapExplicit<S> extends ObjectListAsMap<S> {
      public ObjectListAsMapExplicit(ListAccessor<S> accessor, boolean ifNull, IStringProvider<S> keyProvider, IMapEntryParser<S> entryParser) {
         super(accessor, ifNull, keyProvider, entryParser);
      }
      
      @Override
      public String getType() {
         return null;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Iterable<S> value = accessor.get(o);
               n.addTypedChildMap(name, value, keyProvider);
            });
         }
         return ((o,n)-> {
            Iterable<S> value = accessor.get(o);
            if(value != null) {
               n.addTypedChildMap(name, value, keyProvider);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.mapToList(parent,accessor,entryParser);
      }
   }
   
   /**
    * External form of ObjectListAsMapExplicit. It routes member output through presenter and
    * passes builder to mapToList.
    */
   public static class ObjectListAsMapExplicitExternal<S> extends ObjectListAsMapExplicit<S> {
      private final IPresenter presenter;
      private final IBuilder builder;

      public ObjectListAsMapExplicitExternal(ListAccessor<S> accessor, boolean ifNull, IStringProvider<S> keyProvider, IMapEntryParser<S> entryParser, IPresenter presenter, IBuilder builder) {
         super(accessor, ifNull, keyProvider, entryParser);
         this.presenter = presenter;
         this.builder = builder;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Iterable<S> value = accessor.get(o);
               n.using(presenter).addTypedChildMap(name, value, keyProvider);
            });
         }
         return ((o,n)-> {
            Iterable<S> value = accessor.get(o);
            if(value != null) {
               n.using(presenter).addTypedChildMap(name, value, keyProvider);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.mapToList(parent,accessor,entryParser,builder);
      }
   }
   
   /**
    * Base for specs that report OBJECT_LIST and are always complex. ObjectMapAsList also extends
    * it, so a Map-backed field can report this kind.
    */
   public static abstract class ObjectListSpec<A extends AbstractAccessor> extends Spec<A> {
      public ObjectListSpec(A accessor) {
         super(accessor);
      }
      
      @Override
      public AttributeKind getKind() {
         return AttributeKind.OBJECT_LIST;
      }
      
      @Override
      public abstract String getType();
      
      @Override
      public boolean isComplex() {
         return true;
      }
   }
   
   /**
    * Adds ifNull to ObjectSpec for a single object reached through an ObjectAccessor.
    */
   public static abstract class ObjectContentSpec<T> extends ObjectSpec<ObjectAccessor<T>> {
      protected final boolean ifNull;
      
      public ObjectContentSpec(ObjectAccessor<T> accessor, boolean ifNull) {
         super(accessor);
         this.ifNull = ifNull;
      }
   }
   
   /**
    * Single object with no fixed type. getType is null, member output uses addTypedChild, and
    * content output uses setTypedValue.
    */
   public static class ObjectExplicit<T> extends ObjectContentSpec<T> implements ISerializedValuableContentSpec {
      public ObjectExplicit(ObjectAccessor<T> accessor, boolean ifNull) {
         super(accessor,ifNull);
      }
      
      @Override
      public String getType() {
         return null;
      }

      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               T value = accessor.get(o);
               // With ifNull true, a null object is still handed to addTypedChild; how the node
               // writes it is up to the node.
               n.addTypedChild(name, value);
            });
         }
         return ((o,n)-> {
            T value = accessor.get(o);
            if(value != null) {
               n.addTypedChild(name, value);
            }
         });
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         return ((o,n)->n.setTypedValue(accessor.get(o)));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.object(parent,accessor);
      }
   }
   
   /**
    * Overrides only member output and the setter; getType and getContentPresenter are inherited,
    * so content output does not pass through presenter.
    */
   public static class ObjectExplicitExternal<T> extends ObjectExplicit<T> {
      private final IPresenter presenter;
      private final IBuilder builder;

      public ObjectExplicitExternal(ObjectAccessor<T> accessor, boolean ifNull, IPresenter presenter, IBuilder builder) {
         super(accessor,ifNull);
         this.presenter = presenter;
         this.builder = builder;
      }

      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               T value = accessor.get(o);
               n.using(presenter).addTypedChild(name, value);
            });
         }
         return ((o,n)-> {
            T value = accessor.get(o);
            if(value != null) {
               n.using(presenter).addTypedChild(name, value);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         // Same as the parent's ContentSetters.object call, with builder added.
         return ContentSetters.object(parent,accessor,builder);
      }
   }
   
   /**
    * Single object with the fixed type name implicitType. Besides being added as a named child, it
    * can be written with n.include through getIncludePresenter, which is why it also implements
    * ISerializedIncludableContentSpec.
    */
   public static class ObjectImplicit<T> extends ObjectContentSpec<T> implements ISerializedIncludableContentSpec, ISerializedValuableContentSpec {
      protected final String implicitType;
      
      public ObjectImplicit(ObjectAccessor<T> accessor, boolean ifNull, String implicitType) {
         super(accessor,ifNull);
         this.implicitType = implicitType;
      }
      
      @Override
      public String getType() {
         return implicitType;
      }

      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               T value = accessor.get(o);
               n.addChild(name, value);
            });
         }
         return ((o,n)-> {
            T value = accessor.get(o);
            if(value != null) {
               n.addChild(name, value);
            }
         });
      }
      
      /**
       * Unlike the member presenter, this one ignores ifNull and skips a null value on every call,
       * so include is never called with null.
       */
      @Override
      public IMemberPresenter getIncludePresenter() {
         return ((o,n)-> {
            T value = accessor.get(o);
            if(value != null) {
               n.include(value);
            }
         });
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         return ((o,n)->n.setValue(accessor.get(o)));
      }
      
      /**
       * Declared to return INodeChild where the other specs return INodeMember.
       * ContentSetters.object with a type string is the call that supplies it.
       */
      @Override
      public INodeChild getSetter(Object parent) {
         return ContentSetters.object(parent,accessor,implicitType);
      }

      /**
       * The plain implicit object has no custom builder; ObjectImplicitExternal returns its own
       * here.
       */
      @Override
      public IBuilder getCustomBuilder() {
         return null;
      }
   }
   
   /**
    * External form of ObjectImplicit. It routes member output through presenter and uses builder
    * for reading and as the custom builder. Its include and content presenters are inherited and
    * do not use presenter.
    */
   public static class ObjectImplicitExternal<T> extends ObjectImplicit<T> {
      private final IPresenter presenter;
      private final IBuilder builder;

      public ObjectImplicitExternal(ObjectAccessor<T> accessor, boolean ifNull, String implicitType, IPresenter presenter, IBuilder builder) {
         super(accessor,ifNull,implicitType);
         this.presenter = presenter;
         this.builder = builder;
      }

      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               T value = accessor.get(o);
               n.using(presenter).addChild(name, value);
            });
         }
         return ((o,n)-> {
            T value = accessor.get(o);
            if(value != null) {
               n.using(presenter).addChild(name, value);
            }
         });
      }

      @Override
      public INodeChild getSetter(Object parent) {
         return ContentSetters.object(parent,accessor,implicitType,builder);
      }

      @Override
      public IBuilder getCustomBuilder() {
         // The same builder handed to ContentSetters.object, so callers asking for the custom
         // builder get the one used for reading.
         return builder;
      }
   }
   
   /**
    * Base for specs that report OBJECT_MAP and are always complex, with getType narrowed to
    * String. ObjectListAsMap extends it as well as ObjectMap.
    */
   public static abstract class ObjectMapSpec<A extends AbstractAccessor> extends Spec<A> {
      public ObjectMapSpec(A accessor) {
         super(accessor);
      }
      
      @Override
      public AttributeKind getKind() {
         return AttributeKind.OBJECT_MAP;
      }

      @Override
      public abstract String getType();

      @Override
      public boolean isComplex() {
         return true;
      }
   }
   
   /**
    * Base for real Map fields written as a map of child objects. It holds ifNull, the key provider
    * used for writing and the key parser used for reading.
    */
   public static abstract class ObjectMap<K, V> extends ObjectMapSpec<MapAccessor<K, V>> {
      protected final boolean ifNull;
      protected final IStringProvider<K> keyProvider;
      protected final IValueParser<K> keyParser;
      
      public ObjectMap(MapAccessor<K, V> accessor, boolean ifNull, IStringProvider<K> keyProvider, IValueParser<K> keyParser) {
         super(accessor);
         this.ifNull = ifNull;
         // A null keyProvider falls back to ObjectAsStringProvider, so the presenters always have
         // a provider for the keys. keyParser is kept as given.
         this.keyProvider = keyProvider != null ? keyProvider : new ObjectAsStringProvider<>();
         this.keyParser = keyParser;
      }
   }
   
   /**
    * Base for a Map field presented as a list. It extends ObjectListSpec, so it reports
    * OBJECT_LIST. keyAttributeName goes both to the presenters and to ContentSetters.listToMap, so
    * writing and reading use the same name for each entry's key.
    */
   public static abstract class ObjectMapAsList<K, V> extends ObjectListSpec<MapAccessor<K, V>> {
      protected boolean ifNull;
      protected final String keyAttributeName;
      protected final IStringProvider<K> keyProvider;
      protected final IValueParser<K> keyParser;
      
      public ObjectMapAsList(MapAccessor<K, V> accessor, boolean ifNull, String keyAttributeName, IStringProvider<K> keyProvider, IValueParser<K> keyParser) {
         super(accessor);
         this.ifNull = ifNull;
         this.keyAttributeName = keyAttributeName;
         // Same fallback as in ObjectMap: a null provider becomes ObjectAsStringProvider.
         this.keyProvider = keyProvider != null ? keyProvider : new ObjectAsStringProvider<>();
         this.keyParser = keyParser;
      }
   }
   
   /**
    * Map of objects with the fixed type name implicitType. Output uses addChildMap, and reading
    * uses ContentSetters.map with keyParser and the type.
    */
   public static class ObjectMapImplicit<K, V> extends ObjectMap<K, V> {
      protected final String implicitType;
      
      public ObjectMapImplicit(MapAccessor<K, V> accessor, boolean ifNull, IStringProvider<K> keyProvider, IValueParser<K> keyParser, String implicitType) {
         super(accessor, ifNull, keyProvider, keyParser);
         this.implicitType = implicitType;
      }
      
      @Override
      public String getType() {
         return implicitType;
      }

      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Map<K, V> value = accessor.get(o);
               // The Map itself goes to the node with keyProvider, which is never null here
               // because of the constructor default.
               n.addChildMap(name, value, keyProvider);
            });
         }
         return ((o,n)-> {
            Map<K, V> value = accessor.get(o);
            if(value != null) {
               n.addChildMap(name, value, keyProvider);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.map(parent,accessor,keyParser,implicitType);
      }
   }
   
   /**
    * External form of ObjectMapImplicit. It routes member output through presenter and passes
    * builder to ContentSetters.map.
    */
   public static class ObjectMapImplicitExternal<K, V> extends ObjectMapImplicit<K, V> {
      private final IPresenter presenter;
      private final IBuilder builder;

      public ObjectMapImplicitExternal(MapAccessor<K, V> accessor, boolean ifNull, IStringProvider<K> keyProvider, IValueParser<K> keyParser, String implicitType, IPresenter presenter, IBuilder builder) {
         super(accessor, ifNull, keyProvider, keyParser, implicitType);
         this.presenter = presenter;
         this.builder = builder;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Map<K, V> value = accessor.get(o);
               n.using(presenter).addChildMap(name, value, keyProvider);
            });
         }
         return ((o,n)-> {
            Map<K, V> value = accessor.get(o);
            if(value != null) {
               n.using(presenter).addChildMap(name, value, keyProvider);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.map(parent,accessor,keyParser,implicitType,builder);
      }
   }
   
   /**
    * Map of objects with no fixed type. getType returns null, and output uses addTypedChildMap.
    */
   public static class ObjectMapExplicit<K, V> extends ObjectMap<K, V> {
      public ObjectMapExplicit(MapAccessor<K, V> accessor, boolean ifNull, IStringProvider<K> keyProvider, IValueParser<K> keyParser) {
         super(accessor, ifNull, keyProvider, keyParser);
      }
      
      @Override
      public String getType() {
         return null;
      }

      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Map<K, V> value = accessor.get(o);
               n.addTypedChildMap(name, value, keyProvider);
            });
         }
         return ((o,n)-> {
            Map<K, V> value = accessor.get(o);
            if(value != null) {
               n.addTypedChildMap(name, value, keyProvider);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.map(parent,accessor,keyParser);
      }
   }
   
   /**
    * External form of ObjectMapExplicit. It routes member output through presenter and passes
    * builder to ContentSetters.map.
    */
   public static class ObjectMapExplicitExternal<K, V> extends ObjectMapExplicit<K, V> {
      private final IPresenter presenter;
      private final IBuilder builder;

      public ObjectMapExplicitExternal(MapAccessor<K, V> accessor, boolean ifNull, IStringProvider<K> keyProvider, IValueParser<K> keyParser, IPresenter presenter, IBuilder builder) {
         super(accessor, ifNull, keyProvider, keyParser);
         this.presenter = presenter;
         this.builder = builder;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Map<K, V> value = accessor.get(o);
               n.using(presenter).addTypedChildMap(name, value, keyProvider);
            });
         }
         return ((o,n)-> {
            Map<K, V> value = accessor.get(o);
            if(value != null) {
               n.using(presenter).addTypedChildMap(name, value, keyProvider);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.map(parent,accessor,keyParser,builder);
      }
   }
   
   /**
    * Map presented as a list of objects with the fixed type name implicitType.
    */
   public static class ObjectMapAsListImplicit<K, V> extends ObjectMapAsList<K, V> {
      protected String implicitType;
      
      public ObjectMapAsListImplicit(MapAccessor<K, V> accessor, boolean ifNull, String keyAttributeName, IStringProvider<K> keyProvider, IValueParser<K> keyParser, String implicitType) {
         super(accessor, ifNull, keyAttributeName, keyProvider, keyParser);
         this.implicitType = implicitType;
      }
      
      @Override
      public String getType() {
         return implicitType;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Map<K, V> value = accessor.get(o);
               // Hands the node the map together with keyAttributeName and keyProvider; the setter
               // gets the same attribute name with keyParser.
               n.addChildList(name, value, keyAttributeName, keyProvider);
            });
         }
         return ((o,n)-> {
            Map<K, V> value = accessor.get(o);
            if(value != null) {
               n.addChildList(name, value, keyAttributeName, keyProvider);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         // Example: with keyAttributeName "id", reading passes "id" to listToMap, the same name
         // writing gave to addChildList.
         return ContentSetters.listToMap(parent,accessor,keyAttributeName,keyParser,implicitType);
      }
   }
   
   /**
    * External form of ObjectMapAsListImplicit. It routes member output through presenter and
    * passes builder to listToMap.
    */
   public static class ObjectMapAsListImplicitExternal<K, V> extends ObjectMapAsListImplicit<K, V> {
      private final IPresenter presenter;
      private final IBuilder builder;

      public ObjectMapAsListImplicitExternal(MapAccessor<K, V> accessor, boolean ifNull, String keyAttributeName, IStringProvider<K> keyProvider, IValueParser<K> keyParser, String implicitType, IPresenter presenter, IBuilder builder) {
         super(accessor, ifNull, keyAttributeName, keyProvider, keyParser, implicitType);
         this.presenter = presenter;
         this.builder = builder;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Map<K, V> value = accessor.get(o);
               n.using(presenter).addChildList(name, value, keyAttributeName, keyProvider);
            });
         }
         return ((o,n)-> {
            Map<K, V> value = accessor.get(o);
            if(value != null) {
               n.using(presenter).addChildList(name, value, keyAttributeName, keyProvider);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.listToMap(parent,accessor,keyAttributeName,keyParser,implicitType,builder);
      }
   }
   
   /**
    * Map presented as a list with no fixed type. getType returns null, and output uses
    * addTypedChildList with the key attribute name and provider.
    */
   public static class ObjectMapAsListExplicit<K, V> extends ObjectMapAsList<K, V> {
      public ObjectMapAsListExplicit(MapAccessor<K, V> accessor, boolean ifNull, String keyAttributeName, IStringProvider<K> keyProvider, IValueParser<K> keyParser) {
         super(accessor, ifNull, keyAttributeName, keyProvider, keyParser);
      }
      
      @Override
      public String getType() {
         return null;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Map<K, V> value = accessor.get(o);
               n.addTypedChildList(name, value, keyAttributeName, keyProvider);
            });
         }
         return ((o,n)-> {
            Map<K, V> value = accessor.get(o);
            if(value != null) {
               n.addTypedChildList(name, value, keyAttributeName, keyProvider);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.listToMap(parent,accessor,keyAttributeName,keyParser);
      }
   }
   
   /**
    * External form of ObjectMapAsListExplicit. It routes member output through presenter and
    * passes builder to listToMap.
    */
   public static class ObjectMapAsListExplicitExternal<K, V> extends ObjectMapAsListExplicit<K, V> {
      private final IPresenter presenter;
      private final IBuilder builder;

      public ObjectMapAsListExplicitExternal(MapAccessor<K, V> accessor, boolean ifNull, String keyAttributeName, IStringProvider<K> keyProvider, IValueParser<K> keyParser, IPresenter presenter, IBuilder builder) {
         super(accessor, ifNull, keyAttributeName, keyProvider, keyParser);
         this.presenter = presenter;
         this.builder = builder;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Map<K, V> value = accessor.get(o);
               n.using(presenter).addTypedChildList(name, value,keyAttributeName,keyProvider);
            });
         }
         return ((o,n)-> {
            Map<K, V> value = accessor.get(o);
            if(value != null) {
               n.using(presenter).addTypedChildList(name, value,keyAttributeName,keyProvider);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.listToMap(parent,accessor,keyAttributeName,keyParser,builder);
      }
   }
   
   /**
    * Map of simple values kept in one attribute. Keys use keyProvider when writing and keyParser
    * when reading, and values use valueProvider and valueParser the same way. Its type is
    * String.class whatever K and V are.
    */
   public static class ValueMap<K, V> extends AttributeMapSpec<MapAccessor<K, V>> {
      protected final boolean ifNull;
      private final IStringProvider<K> keyProvider;
      private final IValueParser<K> keyParser;
      protected final IValueProvider<V> valueProvider;
      protected final IValueParser<V> valueParser;
      
      public ValueMap(MapAccessor<K, V> accessor, boolean ifNull, IStringProvider<K> keyProvider, IValueParser<K> keyParser, IValueProvider<V> valueProvider, IValueParser<V> valueParser) {
         super(accessor);
         this.ifNull = ifNull;
         this.keyProvider = keyProvider;
         this.keyParser = keyParser;
         this.valueProvider = valueProvider;
         this.valueParser = valueParser;
      }
      
      @Override
      public Object getType() {
         return String.class;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            return ((o,n)-> {
               Map<K, V> value = accessor.get(o);
               // Both providers go to the node with the map, and with ifNull true a null map is
               // passed as well.
               n.addAttribute(name, value, keyProvider, valueProvider);
            });
         }
         return ((o,n)-> {
            Map<K, V> value = accessor.get(o);
            if(value != null) {
               n.addAttribute(name, value, keyProvider, valueProvider);
            }
         });
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         // Only the two parsers reach the setter; the providers are used just for writing.
         return ContentSetters.mapAttribute(parent,accessor,keyParser,valueParser);
      }
   }
   
   /**
    * Single object of any type T kept in one attribute. valuePresenter writes it and valueParser
    * is given to ContentSetters.objectAttribute for reading; getType is String.class whatever T
    * is.
    */
   public static class ObjectValue<T> extends NullableValue<ObjectAccessor<T>> {
      protected final IValueProvider<T> valuePresenter;
      protected final IValueParser<T> valueParser;
      
      public ObjectValue(ObjectAccessor<T> accessor, boolean ifNull, IValueProvider<T> valuePresenter, IValueParser<T> valueParser) {
         super(accessor,ifNull);
         this.valuePresenter = valuePresenter;
         this.valueParser = valueParser;
      }
      
      @Override
      public Object getType() {
         return String.class;
      }
      
      @Override
      public IMemberPresenter getMemberPresenter(String name) {
         if(ifNull) {
            // With ifNull true, the value, null or not, goes straight to addAttribute along with
            // valuePresenter, without a local.
            return ((o,n)-> n.addAttribute(name,accessor.get(o),valuePresenter));
         }
         return ((o,n)-> {
            T value = accessor.get(o);
            if(value != null) {
               n.addAttribute(name,value,valuePresenter);
            }
         });
      }
      
      @Override
      public IContentPresenter getContentPresenter() {
         // Content is written by the provider itself, which receives the node, rather than through
         // n.setValue as the other specs do.
         return ((o,n)->valuePresenter.present(accessor.get(o),n));
      }
      
      @Override
      public INodeMember getSetter(Object parent) {
         return ContentSetters.objectAttribute(parent,accessor,valueParser);
      }
   }
   
   /**
    * Root of every spec here. It stores the accessor shared by all presenters and setters built
    * from the spec and exposes it as AbstractAccessor.
    */
   public static abstract class Spec<A extends AbstractAccessor> implements ISerializedContentSpec {
      /**
       * Typed as A so that subclasses see their own accessor type, such as ListAccessor<S> or
       * MapAccessor<K, V>, and call get without casts.
       */
      protected final A accessor;
      
      public Spec(A accessor) {
         this.accessor = accessor;
      }
      
      @Override
      public AbstractAccessor getAccessor() {
         return accessor;
      }
   }
   
   /**
    * Shared base of the two implicit list specs. It holds implicitType and returns it from
    * getType, leaving presenters and setters to ObjectListImplicit and ObjectListImplicitExternal.
    */
   public static abstract class AbstractObjectListImplicit<S> extends ObjectList<S> {
      protected final String implicitType;
      
      public AbstractObjectListImplicit(ListAccessor<S> accessor, boolean ifNull, String implicitType) {
         super(accessor, ifNull);
         this.implicitType = implicitType;
      }
      
      @Override
      public String getType() {
         return implicitType;
      }
   }
}
