/*
 * Wraps builders so that a list of validators checks the finished object. create picks a wrapper
 * that matches the builder's interface. The wrappers forward member, list and content creation
 * unchanged, and only getObject adds behavior.
 */
package com.hcl.test.serialization.internal.spec.builder;

import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.build.IAbstractNodeBuilder;
import com.hcl.test.serialization.build.IAbstractValueBuilder;
import com.hcl.test.serialization.build.IAnonymousListNodeBuilder;
import com.hcl.test.serialization.build.INodeAttribute;
import com.hcl.test.serialization.build.INodeBuilder;
import com.hcl.test.serialization.build.INodeChildList;
import com.hcl.test.serialization.build.INodeMember;
import com.hcl.test.serialization.build.IValueBuilder;
import com.hcl.test.serialization.internal.spec.IValidator;

import java.util.List;

public class ValidatingNodeBuilders {

	public static IAbstractValueBuilder create(IAbstractValueBuilder builder, List<IValidator> validators) {
		// The checks run in this order, so a builder implementing several interfaces gets the
		// first matching wrapper, which exposes only that interface. Any other builder raises
		// IllegalArgumentException.
		if (builder instanceof INodeBuilder) {
			return new ValidatingNodeBuilder((INodeBuilder) builder, validators);
		} else if (builder instanceof IValueBuilder) {
			return new ValidatingValueBuilder((IValueBuilder) builder, validators);
		} else if (builder instanceof IAnonymousListNodeBuilder) {
			return new ValidatingAnonymousListNodeBuilder((IAnonymousListNodeBuilder) builder, validators);
		}
		throw new IllegalArgumentException();
	}

	private static class ValidatingAbstractValueBuilder<T extends IAbstractValueBuilder> implements IAbstractValueBuilder {

		protected final T builder;
		private final List<IValidator> validators;

		public ValidatingAbstractValueBuilder(T builder, List<IValidator> validators) {
			this.builder = builder;
			this.validators = validators;
		}

		@Override
		public Object getObject() throws InvalidContentException {
			Object o = builder.getObject();
			// Validators run in list order on the built object, and the first failure stops the
			// loop. InvalidContentException passes through unchanged, and any other exception is
			// wrapped in one. Validation repeats on every getObject call, and the object itself is
			// returned unchanged.
			for (IValidator v : validators) {
				try {
					v.validate(o);
				} catch (InvalidContentException e) {
					throw e;
				} catch (Exception e) {
					throw new InvalidContentException(e);
				}
			}
			return o;
		}

	}

	private static class ValidatingAbstractNodeBuilder<T extends IAbstractNodeBuilder> extends ValidatingAbstractValueBuilder<T> implements IAbstractNodeBuilder {
		public ValidatingAbstractNodeBuilder(T builder, List<IValidator> validators) {
			super(builder, validators);
		}

		@Override
		public INodeMember createMember(String name) {
			// Members are forwarded as is; no validation happens while members are set.
			return builder.createMember(name);
		}
	}

	private static class ValidatingNodeBuilder extends ValidatingAbstractNodeBuilder<INodeBuilder> implements INodeBuilder {
		public ValidatingNodeBuilder(INodeBuilder builder, List<IValidator> validators) {
			super(builder, validators);
		}
	}

	private static class ValidatingAnonymousListNodeBuilder extends ValidatingAbstractNodeBuilder<IAnonymousListNodeBuilder> implements IAnonymousListNodeBuilder {
		public ValidatingAnonymousListNodeBuilder(IAnonymousListNodeBuilder builder, List<IValidator> validators) {
			super(builder, validators);
		}

		/**
		 * Declares the narrower INodeAttribute return type and delegates straight to the wrapped
		 * builder.
		 */
		@Override
		public INodeAttribute createMember(String name) {
			return builder.createMember(name);
		}

		@Override
		public INodeChildList createAnonymousListMember() {
			// List children are forwarded unvalidated; only the finished object is checked.
			return builder.createAnonymousListMember();
		}
	}

	private static class ValidatingValueBuilder extends ValidatingAbstractValueBuilder<IValueBuilder> implements IValueBuilder {
		public ValidatingValueBuilder(IValueBuilder builder, List<IValidator> validators) {
			super(builder, validators);
		}

		@Override
		public INodeMember createContent() {
			// The wrapped builder's content setter is passed through as is.
			return builder.createContent();
		}
	}
}
