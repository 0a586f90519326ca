package com.hcl.test.remote.shared.tools;

import com.hcl.test.codegen.tools.ClassDefinitionTools;
import com.hcl.test.remote.shared.InOutParam;
import com.hcl.test.remote.shared.RemoteTask;
import com.hcl.test.remote.shared.RemoteTaskResult;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.asm.ClassWriter;
import org.springframework.asm.FieldVisitor;
import org.springframework.asm.MethodVisitor;
import org.springframework.asm.Opcodes;
import org.springframework.asm.Type;

/**
 * Abstract factory to factor code of the local demon and the remote one.
 *
 */
public abstract class AbstractRemoteCallableFactory {

	/** Logger for collecting traces */
	protected static Log log = LogFactory.getLog(AbstractRemoteCallableFactory.class);

	/**
	 * A cache of already loaded classes for POJOs. This avoids generating the same
	 * class again and again...
	 */
	protected Map<String, Class<?>> taskImpls = new Hashtable<>();

	/**
	 * A cache of already loaded classes for POJOs. This avoids generating the same
	 * class again and again...
	 */
	protected Map<String, Class<?>> taskResultImpls = new Hashtable<>();

	/**
	 * Gets the generic signature of a method, in the form the class file holds it, built from the generic
	 * types of its parameters and of its return value.
	 * 
	 * @param method    A <code>Method</code> to be introspected
	 * @return The signature of the method
	 */
	protected String computeSignature(Method method) {
		StringBuilder sb = new StringBuilder("(");
		for (java.lang.reflect.Type parameterType : method.getGenericParameterTypes()) {
			appendSignature(parameterType, sb);
		}
		sb.append(')');
		appendSignature(method.getGenericReturnType(), sb);
		return sb.toString();
	}

	/**
	 * Appends the signature of a generic type.
	 * 
	 * @param type A generic type
	 * @param sb   The signature being built
	 */
	private void appendSignature(java.lang.reflect.Type type, StringBuilder sb) {
		if (type instanceof ParameterizedType) {
			String rawDescriptor = Type.getDescriptor((Class<?>)((ParameterizedType)type).getRawType());
			sb.append(rawDescriptor, 0, rawDescriptor.length() - 1).append('<');
			for (java.lang.reflect.Type typeArgument : ((ParameterizedType)type).getActualTypeArguments()) {
				appendSignature(typeArgument, sb);
			}
			sb.append(">;");
		} else if (type instanceof GenericArrayType) {
			sb.append('[');
			appendSignature(((GenericArrayType)type).getGenericComponentType(), sb);
		} else if (type instanceof TypeVariable) {
			sb.append('T').append(((TypeVariable<?>)type).getName()).append(';');
		} else if (type instanceof WildcardType) {
			WildcardType wildcardType = (WildcardType)type;
			if (wildcardType.getLowerBounds().length > 0) {
				sb.append('-');
				appendSignature(wildcardType.getLowerBounds()[0], sb);
			} else if (wildcardType.getUpperBounds()[0].equals(Object.class)) {
				sb.append('*');
			} else {
				sb.append('+');
				appendSignature(wildcardType.getUpperBounds()[0], sb);
			}
		} else {
			sb.append(Type.getDescriptor((Class<?>)type));
		}
	}

	/**
	 * Splits the argument part of a signature into the signatures of the arguments.
	 * 
	 * @param  argumentPart The part of a signature between its parentheses
	 * @return The signature of each argument, in order
	 */
	private List<String> splitArguments(String argumentPart) {
		List<String> arguments = new ArrayList<String>();
		boolean inReference = false;
		int depth = 0;
		int start = 0;
		for (int i = 0; i < argumentPart.length(); ++i) {
			char c = argumentPart.charAt(i);
			if (inReference) {
				if (c == '<') {
					++depth;
				} else if (c == '>') {
					--depth;
				} else if (c == ';' && depth == 0) {
					inReference = false;
				}
			} else if (c == 'L' || c == 'T') {
				inReference = true;
			}
			// an argument ends with its primitive or at the end of its reference, array marks aside
			if (!inReference && c != '[') {
				arguments.add(argumentPart.substring(start, i + 1));
				start = i + 1;
			}
		}
		return arguments;
	}

	/**
	 * Gets the prefix of the names of auxiliary classes corresponding to a method.
	 * 
	 * @param method The <code>Method</code> to be considered
	 * @return The corresponding class names prefix
	 */
	protected String getDiscriminatingPrefixForMethod(Method method) {
		return new StringBuilder().append(Type.getInternalName(method.getDeclaringClass()))
				.append(toPascalCase(method.getName())).toString();
	}

	/**
	 * This method converts the descriptor of the arguments and the return value of
	 * a <code>Method</code> to a valid Java identifier.
	 *
	 * @param method the <code>Method</code> to be considered.
	 * @return a valid Java identifier converted from arguments and return value
	 *         descriptor.
	 */
	private String convertParametersAndReturnValueToName(Method method) {
		char chars[] = Type.getMethodDescriptor(method).toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			if (!Character.isJavaIdentifierPart(chars[i])) {
				chars[i] = '_';
			}
		}
		return new String(chars);
	}

	/**
	 * Returns the class for the arguments of the <code>Method</code> (forged if
	 * needed).
	 * 
	 * The class (forged if this is the first time for this method) can be used to
	 * build a POJO for representing the real task to be sent to the demon. This
	 * POJO extends <code>RemoteTask</code> and the <code>Method</code> arguments
	 * are transformed to fields in this POJO.
	 * 
	 * An internal cache (<code>taskImpls</code>) is used for avoiding generation of
	 * several classes for the same <code>Method</code>.
	 *
	 * @param method                   a <code>Method</code> to be introspected
	 * @param signature                the generic signature of the method (if any)
	 * @param internalClassNamesPrefix the prefix of the name of the POJO class so
	 *                                 that it is unique
	 * @return The name of the POJO class used for holding the arguments of the
	 *         <code>Method</code>
	 */
	protected String getClassForArguments(final Method method, final String signature,
			final String internalClassNamesPrefix) {
		if (method.getParameterTypes().length > 0) {
			String internalClassName = new StringBuilder().append(internalClassNamesPrefix)
					.append("Task")
					.append(convertParametersAndReturnValueToName(method)).toString();
			Class<?> taskImpl = taskImpls.get(internalClassName);
			if (taskImpl == null) {
				byte[] bytecode = generateBytecodeForPOJO(internalClassName, method, signature, false);
				taskImpl = ClassDefinitionTools.defineClass(internalClassName.replace('/', '.'), bytecode,
						RemoteTask.class);
				taskImpls.put(internalClassName, taskImpl);
			}
			return internalClassName;
		}
		return null;
	}

	/**
	 * Returns the class for the result of the <code>Method</code> (forged if
	 * needed).
	 * 
	 * The class (forged if this is the first time for this method) can be used to
	 * build a POJO for representing the result of the real execution of the task by
	 * the demon. This POJO extends <code>RemoteTaskResult</code> and the
	 * <code>Method</code> inout arguments and the <code>Method</code> return value
	 * are both transformed to fields in this POJO.
	 * 
	 * An internal cache (<code>taskResultImpls</code>) is used for avoiding
	 * generation of several classes for the same <code>Method</code>.
	 *
	 * @param method                   a <code>Method</code> to be introspected
	 * @param signature                the generic signature of the method (if any)
	 * @param internalClassNamesPrefix the prefix of the name of the POJO class so
	 *                                 that it is unique
	 * @return The name of the POJO class used for holding the result of the
	 *         execution of the <code>Method</code>
	 */
	protected String getClassForResult(final Method method, final String signature,
			final String internalClassNamesPrefix) {
		if (!method.getReturnType().equals(void.class) || hasInOutParameters(method)) {
			String internalClassName = new StringBuilder().append(internalClassNamesPrefix).append("TaskResult")
					.append(convertParametersAndReturnValueToName(method)).toString();
			Class<?> taskResultImpl = taskResultImpls.get(internalClassName);
			if (taskResultImpl == null) {
				byte[] bytecode = generateBytecodeForPOJO(internalClassName, method, signature, true);
				taskResultImpl = ClassDefinitionTools.defineClass(internalClassName.replace('/', '.'), bytecode,
						RemoteTaskResult.class);
				taskResultImpls.put(internalClassName, taskResultImpl);
			}
			return internalClassName;
		}
		return null;
	}

	/**
	 * Checks if a <code>Method</code> contains inout parameters.
	 * 
	 * @param method The <code>Method</code> to be checked
	 * @return <code>true</code> if and only if there is at least one inout
	 *         parameters in the method; <code>false</code> otherwise
	 */
	protected boolean hasInOutParameters(Method method) {
		for (Parameter parameter : method.getParameters()) {
			if (parameter.isAnnotationPresent(InOutParam.class)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Generates a byte code for a POJO corresponding to a <code>Method</code>. This
	 * method is specialized depending on the fact the POJO is used for holding the
	 * <code>Method</code> parameters/arguments or for holding the result of the
	 * <code>Method</code> execution.
	 * 
	 * @param internalClassName The internal name of the POJO class
	 * @param method            The <code>Method</code> to define
	 * @param signature         The signature of the method
	 * @param forResult         <code>true</code> if the POJO holds the result of
	 *                          the execution
	 * @return The generated byte-code
	 */
	private byte[] generateBytecodeForPOJO(String internalClassName, Method method, String signature,
			boolean forResult) {
		String superClassName = Type.getInternalName((forResult ? RemoteTaskResult.class : RemoteTask.class));
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		cw.visit(Opcodes.V1_8, Opcodes.ACC_SUPER, internalClassName, null, superClassName, null);

		// Fields
		if (forResult) {
			if (!method.getReturnType().equals(void.class)) {
				generatePOJOField("returnedValue", method.getReturnType(),
						getGenericReturningPartFrom(signature), cw);
			}
			int index = 0;
			for (Parameter parameter : method.getParameters()) {
				if (parameter.isAnnotationPresent(InOutParam.class)) {
					generatePOJOField(parameter.getName(), parameter.getType(),
							getGenericArgumentPartFrom(signature, index), cw);
				}
				++index;
			}
		} else {
			// No need for a return value in a task
			int index = 0;
			for (Parameter parameter : method.getParameters()) {
				generatePOJOField(parameter.getName(), parameter.getType(),
						getGenericArgumentPartFrom(signature, index), cw);
				++index;
			}
		}

		// Default constructor
		generateDefaultConstructor(internalClassName, superClassName, cw);

		// Full constructor
		generateFullConstructor(internalClassName, superClassName, method, signature, forResult, cw);

		// Getters and setters
		if (forResult) {
			if (!method.getReturnType().equals(void.class)) {
				generatePOJOFieldSetterAndGetter(internalClassName, "returnedValue",
						method.getReturnType(), getGenericReturningPartFrom(signature), cw);
			}
			int index = 0;
			for (Parameter parameter : method.getParameters()) {
				if (parameter.isAnnotationPresent(InOutParam.class)) {
					generatePOJOFieldSetterAndGetter(internalClassName, parameter.getName(), parameter.getType(),
							getGenericArgumentPartFrom(signature, index), cw);
				}
				++index;
			}
		} else {
			// No need for a return value in a task
			int index = 0;
			for (Parameter parameter : method.getParameters()) {
				generatePOJOFieldSetterAndGetter(internalClassName, parameter.getName(), parameter.getType(),
						getGenericArgumentPartFrom(signature, index), cw);
				++index;
			}
		}

		cw.visitEnd();

		return cw.toByteArray();
	}

	/**
	 * Generates the default constructor, the only special thing is the call to the
	 * same (corresponding to the super-class).
	 *
	 * @param className      The name of the class of the POJO
	 * @param superClassName The name of the Callable/Result POJO super-class
	 * @param cw             The writer of the class
	 */
	private void generateDefaultConstructor(String className, String superClassName, ClassWriter cw) {
		MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>",
				Type.getMethodDescriptor(Type.VOID_TYPE), null, null);
		mv.visitCode();
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, superClassName, "<init>", Type.getMethodDescriptor(Type.VOID_TYPE),
				false);
		mv.visitInsn(Opcodes.RETURN);
		mv.visitMaxs(0, 0);
		mv.visitEnd();
	}

	/**
	 * Generates the constructor that initializes all the fields in the POJO. This
	 * method is specialized depending on the fact the POJO is used for holding the
	 * <code>Method</code> parameters/arguments or for holding the result of the
	 * <code>Method</code> execution.
	 *
	 * @param className       The name of the POJO class
	 * @param superClassName  The name of the POJO super-class
	 * @param method          The <code>Method</code> to be considered
	 * @param signature       The signature of the method
	 * @param forResult       <code>true</code> if the POJO holds the result of the
	 *                        execution
	 * @param cw              The writer of the class
	 */
	private void generateFullConstructor(String className, String superClassName,
			Method method, String signature, boolean forResult, ClassWriter cw) {
		MethodVisitor mv = null;
		if (forResult) {
			mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", getMethodDescriptorForResultFullConstructor(method),
					getMethodSignatureForResultFullConstructor(method, signature), null);
		} else {
			// The task has only a field for each argument
			mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>",
					replaceReturnType(Type.getMethodDescriptor(method), Type.VOID_TYPE),
					replaceReturnType(signature, Type.VOID_TYPE), null);
		}
		mv.visitCode();
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, superClassName, "<init>", Type.getMethodDescriptor(Type.VOID_TYPE),
				false);
		int index = 1;
		if (forResult) {
			if (!method.getReturnType().equals(void.class)) {
				mv.visitVarInsn(Opcodes.ALOAD, 0);
				final Type returnType = Type.getType(method.getReturnType());
				mv.visitVarInsn(returnType.getOpcode(Opcodes.ILOAD), index);
				mv.visitFieldInsn(Opcodes.PUTFIELD, className, "returnedValue",
						Type.getDescriptor(method.getReturnType()));
				index += returnType.getSize();
			}
			for (Parameter parameter : method.getParameters()) {
				final Type parameterType = Type.getType(parameter.getType());
				if (parameter.isAnnotationPresent(InOutParam.class)) {
					mv.visitVarInsn(Opcodes.ALOAD, 0);
					mv.visitVarInsn(parameterType.getOpcode(Opcodes.ILOAD), index);
					mv.visitFieldInsn(Opcodes.PUTFIELD, className, parameter.getName(),
							Type.getDescriptor(parameter.getType()));
					index += parameterType.getSize();
				}
			}
		} else {
			for (Parameter parameter : method.getParameters()) {
				mv.visitVarInsn(Opcodes.ALOAD, 0);
				final Type parameterType = Type.getType(parameter.getType());
				mv.visitVarInsn(parameterType.getOpcode(Opcodes.ILOAD), index);
				mv.visitFieldInsn(Opcodes.PUTFIELD, className, parameter.getName(),
						Type.getDescriptor(parameter.getType()));
				index += parameterType.getSize();
			}
		}
		mv.visitInsn(Opcodes.RETURN);
		mv.visitMaxs(0, 0);
		mv.visitEnd();
	}

	/**
	 * Returns the method descriptor for the full constructor for results.
	 *
	 * @param method
	 *            The method to be analysed.
	 * @return The method descriptor for the full constructor for the results.
	 */
	protected String getMethodDescriptorForResultFullConstructor(Method method) {
		List<Type> types = new ArrayList<Type>();
		if (!method.getReturnType().equals(void.class)) {
			types.add(Type.getType(method.getReturnType()));
		}
		for (Parameter parameter : method.getParameters()) {
			if (parameter.isAnnotationPresent(InOutParam.class)) {
				types.add(Type.getType(parameter.getType()));
			}
		}
		return Type.getMethodDescriptor(Type.VOID_TYPE, types.toArray(new Type[types.size()]));
	}

	/**
	 * Returns the method signature for the full constructor for results.
	 *
	 * @param method    The method to be analysed.
	 * @param signature The signature of the method
	 * @return Always <code>null</code>; the built signature is not used.
	 */
	private String getMethodSignatureForResultFullConstructor(Method method, String signature) {
		if (signature != null) {
			int rparIndex = signature.indexOf(')');
			StringBuilder sb = new StringBuilder("(");
			if (!method.getReturnType().equals(void.class)) {
				String returnPart = signature.substring(rparIndex + 1);
				sb.append(returnPart);
			}
			String argumentPart = signature.substring(1, signature.indexOf(')'));
			List<String> arguments = splitArguments(argumentPart);
			int argumentIndex = 0;
			for (Parameter parameter : method.getParameters()) {
				if (parameter.isAnnotationPresent(InOutParam.class)) {
					sb.append(arguments.get(argumentIndex));
				}
				++argumentIndex;
			}
			sb.append(")V");
			return null;
		} else {
			// No signature
			return null;
		}
	}

	/**
	 * Retrieves the returning part of a signature.
	 * 
	 * @param  signature a <code>String</code> containing the signature of a method
	 * @return The part of the signature corresponding to return type
	 */
	private String getGenericReturningPartFrom(String signature) {
		if (signature != null) {
			String returningPart = signature.substring(signature.indexOf(')') + 1, signature.length());
			if (returningPart.contains("<")) {
				return returningPart;
			}
		}
		return null;
	}

	/**
	 * Retrieves an argument part of a signature.
	 * 
	 * @param  signature     A <code>String</code> containing the signature of a method
	 * @param  argumentIndex Index of the argument to be retrieved
	 * @return The part of the signature corresponding to a given argument
	 */
	private String getGenericArgumentPartFrom(String signature, int argumentIndex) {
		if (signature != null) {
			List<String> arguments = splitArguments(signature.substring(1, signature.indexOf(')')));
			if (arguments.size() > argumentIndex && arguments.get(argumentIndex).contains("<")) {
				return arguments.get(argumentIndex);
			}
		}
		return null;
	}

	/**
	 * Replaces the return type of a method descriptor.
	 * 
	 * @param  methodDescriptor An initial <code>methodDescriptor</code>
	 * @param  voidType         The type of void for interacting with ASM
	 * @return The <code>methodDescriptor</code> with the new return type (void in
	 *         any case)
	 */
	protected String replaceReturnType(String methodDescriptor, Type voidType) {
		if (methodDescriptor != null) {
			int rparIndex = methodDescriptor.indexOf(')');
			return new StringBuilder()
					.append(methodDescriptor.substring(0, rparIndex + 1))
					.append(voidType)
					.toString();
		} else {
			return null;
		}
	}

	/**
	 * A private field in the method's POJO.
	 *
	 * @param name          The name of the field
	 * @param fieldType     The type of the field
	 * @param signaturePart field generic signature chunk.
	 * @param cw            The writer of the class
	 */
	private void generatePOJOField(String name, Class<?> fieldType, String signaturePart, ClassWriter cw) {
		FieldVisitor fv = cw.visitField(Opcodes.ACC_PRIVATE, name, Type.getDescriptor(fieldType), signaturePart,
				null);
		fv.visitEnd();
	}

	/**
	 * Generates the setter and the getter of a field in the method's POJO.
	 *
	 * @param className
	 *            The name of the class of the POJO.
	 * @param name
	 *            The name of the field.
	 * @param fieldType
	 *            The type of the field.
	 * @param signaturePart
	 *            If not <code>null</code>, part of the signature in case the field
	 *            is generic.
	 * @param cw
	 *            The writer of the class.
	 */
	private void generatePOJOFieldSetterAndGetter(String className, String name, Class<?> fieldType,
			String signaturePart, ClassWriter cw) {
		// The setter
		MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, getSetterNameFor(name),
				Type.getMethodDescriptor(Type.VOID_TYPE, Type.getType(fieldType)),
				signaturePart != null ? new StringBuilder().append("(").append(signaturePart).append(")V").toString()
						: null,
				null);
		mv.visitCode();
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitVarInsn(Type.getType(fieldType).getOpcode(Opcodes.ILOAD), 1);
		mv.visitFieldInsn(Opcodes.PUTFIELD, className, name, Type.getDescriptor(fieldType));
		mv.visitInsn(Opcodes.RETURN);
		mv.visitMaxs(0, 0);
		mv.visitEnd();

		// The getter
		mv = cw.visitMethod(Opcodes.ACC_PUBLIC, getGetterNameFor(name, fieldType),
				Type.getMethodDescriptor(Type.getType(fieldType)),
				signaturePart != null ? new StringBuilder().append("()").append(signaturePart).toString() : null, null);
		mv.visitCode();
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, className, name, Type.getDescriptor(fieldType));
		mv.visitInsn(Type.getType(fieldType).getOpcode(Opcodes.IRETURN));
		mv.visitMaxs(0, 0);
		mv.visitEnd();
	}

	/**
	 * Gets the Java name of the setter for a name.
	 *
	 * @param name
	 *            The name of the field for which to provide a setter name.
	 * @return The Java name of the setter for the given name.
	 */
	protected String getSetterNameFor(String name) {
		return new StringBuilder().append("set").append(toPascalCase(name)).toString();
	}

	/**
	 * Gets the Java name of the getter for a name.
	 *
	 * @param name
	 *            The name of the field for which to provide a getter name.
	 * @param fieldType
	 *            The type of the field.
	 * @return The Java name of the getter for the given name.
	 */
	protected String getGetterNameFor(String name, Class<?> fieldType) {
		String prefix = fieldType.equals(boolean.class) || fieldType.equals(Boolean.class) ? "is" : "get";
		return new StringBuilder().append(prefix).append(toPascalCase(name)).toString();
	}

	/**
	 * Converts to pascal case a given camel case identifier.
	 *
	 * @param name
	 *            Identifier to be transformed.
	 * @return The given value but with the first character in uppercase.
	 */
	protected String toPascalCase(String name) {
		return new StringBuilder().append(name.substring(0, 1).toUpperCase(Locale.ENGLISH))
				.append(name.substring(1)).toString();
	}

	/**
	 * Gets the value of a constant used for initializing a slot of the stack with
	 * the default value of a type.
	 *
	 * <p>
	 * In ASM there are several different values for the different types.
	 *
	 * @param clazz
	 *            The class of the value to be initialized
	 * @return The code used by ASM to load a specific constant value.
	 */
	protected int getOpcodeForConstantDefaultValue(Class<?> clazz) {
		if (clazz.isPrimitive()) {
			if (clazz.equals(double.class)) {
				return Opcodes.DCONST_0;
			} else if (clazz.equals(float.class)) {
				return Opcodes.FCONST_0;
			} else if (clazz.equals(long.class)) {
				return Opcodes.LCONST_0;
			} else {
				// Every other primitive is loaded as an int constant
				return Opcodes.ICONST_0;
			}
		} else {
			return Opcodes.ACONST_NULL;
		}
	}

	/**
	 * Gets the stack type for a class.
	 *
	 * <p>
	 * In ASM there are several constants defined for the different types. Those
	 * constants are transmitted to the visitFrameXxx methods; primitives other than
	 * double, float and long are associated with INTEGER.
	 *
	 * @param clazz
	 *            The class to be associated with a stack type for ASM
	 * @return The corresponding stack type.
	 */
	protected Object getStackTypeFor(Class<?> clazz) {
		if (clazz.isPrimitive()) {
			if (clazz.equals(double.class)) {
				return Opcodes.DOUBLE;
			} else if (clazz.equals(float.class)) {
				return Opcodes.FLOAT;
			} else if (clazz.equals(long.class)) {
				return Opcodes.LONG;
			} else {
				return Opcodes.INTEGER;
			}
		} else {
			return Type.getInternalName(clazz);
		}
	}

}
