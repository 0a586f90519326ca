/*
 * Builds an INLSProvider for a class from its annotations. NLSSupportClass is checked before
 * NLSSupport, and null is returned when the class carries neither. With NLSSupport, a final
 * subclass of NLSProviderBase is generated with ASM, defined through ClassDefinitionTools and
 * cached by class name. Either way, a static field typed as the implementation class is preferred
 * as a shared instance, and the no-arg constructor is the fallback.
 */
package com.hcl.test.nls.support.tools;

import com.hcl.test.codegen.tools.ClassDefinitionTools;
import com.hcl.test.nls.support.INLSProvider;
import com.hcl.test.nls.support.annotations.NLSSupport;
import com.hcl.test.nls.support.annotations.NLSSupportClass;
import com.hcl.test.nls.support.base.NLSProviderBase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.asm.ClassWriter;
import org.springframework.asm.FieldVisitor;
import org.springframework.asm.MethodVisitor;
import org.springframework.asm.Opcodes;
import org.springframework.asm.Type;

/**
 * Supports several way to get an INLSProvider correctly configured for an annotated class
 * 
 */
public final class NLSProviderFactory {

	private static Log									log					= LogFactory.getLog(NLSProviderFactory.class);
	/**
	 * Keyed by the fully qualified generated class name. Together with the synchronized generator,
	 * each name is defined at most once, because defining the same name twice in one class loader
	 * fails.
	 */
	private static Map<String, Class<? extends INLSProvider>> generatedNLSImpls	= new Hashtable<>();

	/**
	 * Field read or instantiation failures are logged and give null. If several static fields have
	 * the implementation's type, the first one returned by getDeclaredFields is used, and the JDK
	 * does not specify that order.
	 */
	private static INLSProvider getInstance(NLSSupportClass nlsSupportBase) {
		Class<? extends INLSProvider> nlsProviderImpl = nlsSupportBase.nlsProviderImpl();
		Field[] declaredFields = nlsProviderImpl.getDeclaredFields();

		try {
			// A static field typed as the implementation class itself, private or not, is used as
			// the singleton; otherwise a new instance is made through the no-arg constructor.
			for (Field declaredField : declaredFields) {
				if (Modifier.isStatic(declaredField.getModifiers())) {
					if (declaredField.getType().equals(nlsProviderImpl)) {
						declaredField.setAccessible(true);
						return (INLSProvider)declaredField.get(null);
					}
				}
			}

			return nlsProviderImpl.newInstance();
		}
		catch (IllegalArgumentException | IllegalAccessException | InstantiationException e) {
			log.error("Cannot get or create an instance of " + nlsProviderImpl, e);
			
			return null;
		}
	}

	private static INLSProvider getInstance(NLSSupport nlsSupport) {
		Class<?> fromClass = nlsSupport.packageNameFromClass();
		// Object.class, the annotation default, means no package. For baseName "messages" and a
		// class in com.hcl.test.hello, the generated class is com.hcl.test.hello.NLSMessagesImpl.
		Class<? extends INLSProvider> nlsProviderImpl = generateFromBaseNameAndPackage(nlsSupport.baseName(), fromClass.equals(Object.class) ? null : fromClass.getPackage().getName());
		Field[] declaredFields = nlsProviderImpl.getDeclaredFields();

		try {
			for (Field declaredField : declaredFields) {
				if (Modifier.isStatic(declaredField.getModifiers())) {
					if (declaredField.getType().equals(nlsProviderImpl)) {
						// For generated classes this is the "instance" field. Reading it
						// initializes the class, whose static block builds the instance and has
						// already run init(baseName).
						return (INLSProvider)declaredField.get(null);
					}
				}
			}

			return nlsProviderImpl.newInstance();
		}
		catch (IllegalArgumentException | IllegalAccessException | InstantiationException e) {
			log.error("Cannot get or create an instance of " + nlsProviderImpl, e);
			
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static synchronized Class<? extends INLSProvider> generateFromBaseNameAndPackage(String baseName, String packageName) {
		// The first letter of baseName is capitalized: "hello" with no package gives
		// "NLSHelloImpl". An empty baseName throws at charAt(0).
		String className = (packageName != null ? (packageName + ".") : "") + "NLS" + Character.toUpperCase(baseName.charAt(0)) + baseName.substring(1) + "Impl";

		//
		// Each class is generated only once, as a subclass of NLSProviderBase
		//
		Class<? extends INLSProvider> clazz = generatedNLSImpls.get(className);

		if (clazz != null) {
			return clazz;
		}
		
		String internalClassName = className.replace('.', '/');
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);

		// The class implements no interface directly; it gets INLSProvider by extending
		// NLSProviderBase.
		cw.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC + Opcodes.ACC_FINAL + Opcodes.ACC_SUPER, internalClassName, null, Type.getInternalName(NLSProviderBase.class), null);

		// public static instance;
		FieldVisitor fv = cw.visitField(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "instance", "L" + internalClassName + ";", null, null);
		fv.visitEnd();
		
		// static {
		MethodVisitor mv = cw.visitMethod(Opcodes.ACC_STATIC, "<clinit>", Type.getMethodDescriptor(Type.VOID_TYPE), null, null);
		mv.visitCode();

		//    instance = new <className>();
		mv.visitTypeInsn(Opcodes.NEW, internalClassName);
		// The duplicate reference lets the constructor call consume one copy while PUTSTATIC
		// stores the other.
		mv.visitInsn(Opcodes.DUP);
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, internalClassName, "<init>", "()V", false);
		mv.visitFieldInsn(Opcodes.PUTSTATIC, internalClassName, "instance", "L" + internalClassName + ";");

		mv.visitInsn(Opcodes.RETURN);
		// With COMPUTE_MAXS, ASM computes the stack and local sizes, so these zero arguments are
		// ignored.
		mv.visitMaxs(0, 0);
		mv.visitEnd();

		// public <className>() {
		mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", Type.getMethodDescriptor(Type.VOID_TYPE), null, null);
		mv.visitCode();

		//    super();
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, Type.getInternalName(NLSProviderBase.class), "<init>", Type.getMethodDescriptor(Type.VOID_TYPE), false);

		//    init(baseName);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitLdcInsn(baseName);
		// The call resolves to the protected init inherited from NLSProviderBase, which the
		// subclass is allowed to call; its descriptor is (Ljava/lang/String;)V.
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, internalClassName, "init", Type.getMethodDescriptor(Type.VOID_TYPE, Type.getType(String.class)), false);

		//}
		mv.visitInsn(Opcodes.RETURN);
		mv.visitMaxs(0, 0);
		mv.visitEnd();

		cw.visitEnd();

		// The class is defined in the class loader and protection domain of this factory, so
		// NLSProviderBase resolves from that same loader.
		clazz = (Class<? extends INLSProvider>)ClassDefinitionTools.defineClass(className, cw.toByteArray(), NLSProviderFactory.class);

		// The class is cached only after a successful definition, so a failure there leaves no
		// entry behind.
		generatedNLSImpls.put(className, clazz);

		return clazz;
	}

	/**
	 * The factory itself
	 * 
	 * @param clazz
	 *            The class that indicate what should be executed
	 */
	public static INLSProvider getNLSProvider(Class<?> clazz) {
		// These annotations are not @Inherited, so only the class's own annotations count.
		NLSSupportClass nlsSupportClass = clazz.getAnnotation(NLSSupportClass.class);

		if (nlsSupportClass != null) {
			return getInstance(nlsSupportClass);
		}

		NLSSupport nlsSupport = clazz.getAnnotation(NLSSupport.class);

		if (nlsSupport != null) {
			return getInstance(nlsSupport);
		}

		//
		// Case where we do not have any NLS to associate
		//
		return null;
	}
}
