package com.hcl.test.remote.client.callable.tools;

import static org.springframework.asm.Opcodes.*;
import static org.springframework.asm.Type.getDescriptor;
import static org.springframework.asm.Type.getMethodDescriptor;
import static org.springframework.asm.Type.getType;

import com.hcl.test.codegen.tools.ClassDefinitionTools;
import com.hcl.test.remote.shared.InOutParam;
import com.hcl.test.remote.shared.RemoteTask;
import com.hcl.test.remote.shared.RemoteTaskResult;
import com.hcl.test.remote.shared.tools.AbstractRemoteCallableFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.asm.AnnotationVisitor;
import org.springframework.asm.ClassWriter;
import org.springframework.asm.FieldVisitor;
import org.springframework.asm.MethodVisitor;
import org.springframework.asm.Type;

/**
 * This class is used to create "proxies" for certain instances, and thus unavailable for remote calls.
 * The {@link #installProxyFor(Class, Object)} method needs to be called with an implementation that overrides
 * how remote tasks for the specified callable should be implemented (see the documentation on the {@link CallableProxy} for
 * more details).
 *
 */
public class RemoteClientCallableFactory extends AbstractRemoteCallableFactory {

	private static Log log = LogFactory.getLog(RemoteClientCallableFactory.class);

	private Map<String, CallableProxy> proxyImpls = new Hashtable<>();

	/**
	 * @param name The class name of the callable.
	 * @return The installed proxy for the callable, or null if none is installed.
	 */
	public CallableProxy getProxyFor(String name) {
		return proxyImpls.get(name);
	}

	/**
	 * Installs a proxy for a local specified callable. This callable, once proxied, will thus not be called
	 * if the calling {@link RemoteClient} traps a {@link RemoteTask} for this callable: only the proxy will be called instead.
	 *
	 * @param <T> The type of the callable instance.
	 * @param callable The class of the callable.
	 * @param callableImpl The implementation instance of the callable.
	 */
	public <T> void installProxyFor(Class<T> callable, T callableImpl) {
		CallableProxy proxy = proxyImpls.get(callable.getName());

		if (proxy == null) {
			String proxyClassName = Type.getInternalName(callable) + "Proxy";
			byte[] proxyBytecode = generateBytecodeForProxy(proxyClassName, callable, AbstractRemoteClientCallableProxy.class, callable);

			Class<? extends CallableProxy> proxyImpl = ClassDefinitionTools.defineClass(proxyClassName.replace('/', '.'), proxyBytecode, callable);

			try {
				proxy = proxyImpl.getConstructor(callable).newInstance(callableImpl);

				proxyImpls.put(callable.getName(), proxy);
			} catch (InstantiationException e) {
				log.error(callable.getName(), e);
			} catch (IllegalAccessException e) {
				log.error(callable.getName(), e);
			} catch (IllegalArgumentException e) {
				log.error(callable.getName(), e);
			} catch (InvocationTargetException e) {
				log.error(callable.getName(), e);
			} catch (NoSuchMethodException e) {
				log.error(callable.getName(), e);
			} catch (SecurityException e) {
				log.error(callable.getName(), e);
			}
		}
	}

	private <T> byte[] generateBytecodeForProxy(String proxyClassName, Class<T> callable, Class<?> parent, Class<?>... ctorParams) {
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);

		cw.visit(V1_8, ACC_PUBLIC + ACC_SUPER, proxyClassName, null, Type.getInternalName(parent), null);

		// now create fields for each argument and then the constructor
		Type[] ctorParamsArray = new Type[ctorParams.length];
		int index = 0;

		for (Class<?> ctorParam : ctorParams) {
			ctorParamsArray[index++] = Type.getType(ctorParam);
		}

		index = 1;

		for (Type type : ctorParamsArray) {
			FieldVisitor fv = cw.visitField(ACC_PRIVATE, "ctorParam" + index, type.getDescriptor(), null, null);

			fv.visitEnd();
			index += type.getSize();
		}

		// now the constructor

		MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "<init>", getMethodDescriptor(Type.VOID_TYPE, ctorParamsArray), null, null);

		mv.visitCode();
		// super()
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKESPECIAL, Type.getInternalName(AbstractRemoteClientCallableProxy.class), "<init>", getMethodDescriptor(Type.VOID_TYPE), false);

		// this.ctorParamXXX = ctorParamXXX
		mv.visitVarInsn(ALOAD, 0);  // this
		index = 1;

		for (Type arg : ctorParamsArray) {
			mv.visitVarInsn(arg.getOpcode(ILOAD), index);
			mv.visitFieldInsn(PUTFIELD, proxyClassName, "ctorParam" + index, arg.getDescriptor());
			index += arg.getSize();
		}

		mv.visitInsn(RETURN);
		mv.visitMaxs(0,0);
		mv.visitEnd();

		// Now for all the methods

		Set<String> methodNames = new HashSet<>();

		for (Method method : callable.getMethods()) {
			String methodName = method.getName();
			int m = 0;

			while (methodNames.contains(methodName)) {
				methodName = method.getName() + Integer.toString(++m);
			}

			methodNames.add(methodName);

			// Generate the method proxy ...
			generateByteCodeForMethodProxy(proxyClassName, callable, method, methodName, cw, ctorParams);
		}

		cw.visitEnd();

		return cw.toByteArray();
	}

	private <T> void generateByteCodeForMethodProxy(String proxyClassName, Class<? extends T> callable, Method method, String methodName, ClassWriter cw, Class<?>... ctorParams) {
		boolean requiresSignature = method.toGenericString().contains("<");
		String declaredSignature = requiresSignature ? computeSignature(method) : null;
		String methodDiscriminationPrefix = getDiscriminatingPrefixForMethod(method);
		String classForMethodArguments = getClassForArguments(method, declaredSignature, methodDiscriminationPrefix);
		String classForMethodResult = getClassForResult(method, declaredSignature, methodDiscriminationPrefix);

		// Generate prolog and annotation

		MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, methodName, getMethodDescriptor(getType(RemoteTaskResult.class), getType(RemoteTask.class)), null, null);
		AnnotationVisitor av = mv.visitAnnotation(getDescriptor(CallableMethod.class), true);

		av.visit("value", method.toGenericString()); // this might be very long for complex signatures
		av.visitEnd();
		mv.visitCode();

		if (classForMethodArguments != null) {
			// $2 = (RemoteTaskXXXArguments) $1
			mv.visitVarInsn(ALOAD, 1);
			mv.visitTypeInsn(CHECKCAST, classForMethodArguments);
			mv.visitVarInsn(ASTORE, 2);
		}

		// new RemoteTaskXXXResult(...)

		if (!method.getReturnType().equals(Void.TYPE)) {
			mv.visitTypeInsn(NEW, classForMethodResult);
			mv.visitInsn(DUP);
		}

		// this.ctorParam1

		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, proxyClassName, "ctorParam1", Type.getDescriptor(ctorParams[0]));

		// getXXXX()

		if (classForMethodArguments != null) {
			for (Parameter parameter : method.getParameters()) {
				mv.visitVarInsn(ALOAD, 2);
				mv.visitMethodInsn(INVOKEVIRTUAL, classForMethodArguments, getGetterNameFor(parameter.getName(), parameter.getType()), getMethodDescriptor(getType(parameter.getType())), false);
			}
		}

		// invokeInterface(...)

		mv.visitMethodInsn(INVOKEINTERFACE, Type.getInternalName(callable), method.getName(), getMethodDescriptor(method), true);

		// new RemoteTaskXXXResult(ret, arg1, arg2...)

		if (method.getReturnType().equals(Void.TYPE)) {
			// new RemoteTaskResult ...
			mv.visitTypeInsn(NEW, classForMethodResult != null ? classForMethodResult : Type.getInternalName(RemoteTaskResult.class));
			mv.visitInsn(DUP);
		}

		// new RemoteTaskXXXResult(ret, arg1, arg2...)

		if (classForMethodResult != null) {
			for (Parameter parameter : method.getParameters()) {
				if (parameter.isAnnotationPresent(InOutParam.class)) {
					mv.visitVarInsn(ALOAD, 2);
					mv.visitMethodInsn(INVOKEVIRTUAL, classForMethodArguments, getGetterNameFor(parameter.getName(), parameter.getType()), getMethodDescriptor(getType(parameter.getType())), false);
				}
			}

			mv.visitMethodInsn(INVOKESPECIAL, classForMethodResult, "<init>", getMethodDescriptorForResultFullConstructor(method), false);
		} else {
			mv.visitMethodInsn(INVOKESPECIAL, Type.getInternalName(RemoteTaskResult.class), "<init>", getMethodDescriptor(Type.VOID_TYPE), false);
		}

		// return <new RemoteTaskXXXResult>

		mv.visitInsn(ARETURN);
		mv.visitMaxs(0,0);
		mv.visitEnd();
	}
}
