/*
 * Builds at runtime, with ASM, one class per callable interface that extends
 * AbstractRemoteServerCallableImpl and implements that interface, then creates an instance bound
 * to a given registry and client. getImplementationFor caches the defined class per interface
 * under a lock, so bytecode is generated and defined once per interface and later calls only
 * construct instances. generateBytecodeForImpl emits a forwarding constructor and hands each
 * interface method to generateByteCodeForMethod. Each generated method packs its arguments into a
 * task, calls the inherited remoteCallSync, copies @InOutParam values back into the caller's
 * arguments and returns the result's returned value.
 */
package com.hcl.test.remote.server.callable.tools;

import static org.springframework.asm.Opcodes.*;

import com.hcl.test.codegen.tools.ClassDefinitionTools;
import com.hcl.test.remote.server.IRemoteClientsRegistry;
import com.hcl.test.remote.shared.InOutParam;
import com.hcl.test.remote.shared.RemoteClient;
import com.hcl.test.remote.shared.RemoteTask;
import com.hcl.test.remote.shared.RemoteTaskResult;
import com.hcl.test.remote.shared.tools.AbstractRemoteCallableFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.asm.ClassWriter;
import org.springframework.asm.Label;
import org.springframework.asm.MethodVisitor;
import org.springframework.asm.Type;

/**
 * Generates on the fly, for a remote callable interface, an XxxImpl class
 * forwarding its invocations to a remote client.
 */
public class RemoteServerCallableFactory extends AbstractRemoteCallableFactory
{
	/**
	 * Used only to report failures while instantiating a generated class.
	 */
	private static Log log = LogFactory.getLog( RemoteServerCallableFactory.class );
	/**
	 * Maps each callable interface to its generated implementation class, so the same interface is
	 * never defined twice.
	 */
	private Map<Class<?>,Class<?>> callableImpls = new Hashtable<>();

	/**
	 * Return an implementation for <code>callable</code>, which will be used to send invocation requests over remote clients.
	 * The implementation descends from {@link AbstractRemoteServerCallableImpl}.
	 * @param remoteClientsRegistry used for actually performing sync remote call to remote client
	 * @return the implementation instance, or null if it could not be instantiated
	 */
	public <T> T getImplementationFor( Class<? extends T> callable, IRemoteClientsRegistry remoteClientsRegistry, RemoteClient client )
	{
		Class<? extends T> callableImpl = null;
		// The lookup and the define-then-put sequence run under one lock; two threads asking for
		// the same new interface would otherwise both generate bytecode and try to define the same
		// class name.
		synchronized( callableImpls )
		{
			callableImpl = (Class<? extends T>)callableImpls.get( callable );
			if ( callableImpl == null )
			{
				// The generated class shares the interface's package and name plus "Impl", for
				// example a/b/Foo becomes a/b/FooImpl.
				String internalClassName = Type.getInternalName( callable ) + "Impl";
				// The two constructor parameter types passed here must match the getConstructor
				// lookup below and the constructor of AbstractRemoteServerCallableImpl.
				byte[] bytecode = generateBytecodeForImpl( internalClassName, callable, AbstractRemoteServerCallableImpl.class, IRemoteClientsRegistry.class, RemoteClient.class );
				callableImpl = ClassDefinitionTools.defineClass( internalClassName.replace( '/', '.' ), bytecode, callable );
				callableImpls.put( callable, callableImpl );
			}
		}

		try
		{
			// The registry and client are passed to the generated constructor, which forwards them
			// to the superclass; a new instance is made on every call even though the class is
			// cached.
			T instance = callableImpl.getConstructor( IRemoteClientsRegistry.class, RemoteClient.class ).newInstance( remoteClientsRegistry, client );
			return instance;
		} catch ( InstantiationException e )
		{
			log.error( e );
		} catch ( IllegalAccessException e )
		{
			log.error( e );
		} catch ( IllegalArgumentException e )
		{
			log.error( e );
		} catch ( InvocationTargetException e )
		{
			log.error( e );
		} catch ( NoSuchMethodException e )
		{
			log.error( e );
		} catch ( SecurityException e )
		{
			log.error( e );
		}				

		// Reached only when reflective construction threw one of the caught exceptions, which are
		// logged.
		return null;
	}
	
	private <T> byte[] generateBytecodeForImpl( String internalClassName, Class<? extends T> callable, Class<?> superClass, Class<?>... ctorParams )
	{
		// COMPUTE_MAXS lets ASM compute stack and local sizes but not stack map frames, so the
		// method generator has to emit its frame explicitly.
		ClassWriter cw = new ClassWriter( ClassWriter.COMPUTE_MAXS );
		// Java 8 class format; the class extends superClass and implements only the callable
		// interface.
		cw.visit( V1_8, ACC_PUBLIC + ACC_SUPER, internalClassName, null, Type.getInternalName( superClass ), new String[] { Type.getInternalName( callable ) } );

		// constructor forwarding its parameters to the super constructor
		Type []ctorParamsArray = new Type[ ctorParams.length ];
		int index = 0;
		for ( Class<?> ctorParam : ctorParams )
		{
			ctorParamsArray[ index++ ] = Type.getType( ctorParam );
		}
		// The constructor descriptor reuses the superclass constructor's parameter types so the
		// INVOKESPECIAL below resolves.
		MethodVisitor mv = cw.visitMethod( ACC_PUBLIC, "<init>", Type.getMethodDescriptor( Type.VOID_TYPE, ctorParamsArray ), null, null );
		mv.visitCode();
		mv.visitVarInsn( ALOAD, 0 );
		index = 1;
		for ( Type type : ctorParamsArray )
		{
			// Slot 0 holds this, so parameters start at slot 1; long and double take two slots,
			// hence advancing by the type size.
			mv.visitVarInsn( type.getOpcode( ILOAD ), index );
			index += type.getSize();
		}
		mv.visitMethodInsn( INVOKESPECIAL, Type.getInternalName( superClass ), "<init>", Type.getMethodDescriptor( Type.VOID_TYPE, ctorParamsArray ), false );
		mv.visitInsn( RETURN );
		// Zero placeholders, since the ClassWriter recomputes the maxima.
		mv.visitMaxs( 0, 0 );
		mv.visitEnd();

		// getMethods covers the interface's public methods, including inherited ones; each one
		// gets a forwarding body.
		for ( Method method : callable.getMethods() )
			generateByteCodeForMethod( internalClassName, callable, method, cw );
		
		cw.visitEnd();
		
		return cw.toByteArray();
	}
	
	private <T> void generateByteCodeForMethod( String internalClassName, Class<? extends T> callable, Method method, ClassWriter cw )
	{
		// A generic signature attribute is written only when the method's generic string contains
		// a type parameter or argument.
		boolean requiresSignature = method.toGenericString().contains( "<" );
		String signature = requiresSignature ? computeSignature( method ) : null;
		String internalClassNamesPrefix = getDiscriminatingPrefixForMethod( method );
		// A null name means no argument class exists for this method, and a plain RemoteTask is
		// sent instead.
		String argumentsInternalClassName = getClassForArguments( method, signature, internalClassNamesPrefix );
		String resultsInternalClassName = getClassForResult( method, signature, internalClassNamesPrefix );

		MethodVisitor mv = cw.visitMethod( ACC_PUBLIC, method.getName(), Type.getMethodDescriptor( method ), signature, null );
		mv.visitCode();

		// Parameters occupy slots from 1; after the loop argIndex is the first free slot. For int
		// f(long a, String b), a uses slots 1–2 and b slot 3, so the task goes in slot 4 and the
		// result in slot 5.
		int argIndex = 1;
		if ( argumentsInternalClassName != null )
		{
			mv.visitTypeInsn( NEW, argumentsInternalClassName );
			mv.visitInsn( DUP );
			for ( Parameter parameter : method.getParameters() )
			{
				Type type = Type.getType( parameter.getType() );
				mv.visitVarInsn( type.getOpcode( ILOAD ), argIndex );
				argIndex += type.getSize();
			}
			// The argument class constructor takes exactly the method's parameters, so its
			// descriptor is the method's descriptor with a void return.
			mv.visitMethodInsn( INVOKESPECIAL, argumentsInternalClassName, "<init>", replaceReturnType( Type.getMethodDescriptor( method ), Type.VOID_TYPE ), false );
			mv.visitVarInsn( ASTORE, argIndex );
		}
		else
		{
			mv.visitTypeInsn( NEW, Type.getInternalName( RemoteTask.class ) );
			mv.visitInsn( DUP );
			mv.visitMethodInsn( INVOKESPECIAL, Type.getInternalName( RemoteTask.class ), "<init>", Type.getMethodDescriptor( Type.VOID_TYPE, new Type[] {} ), false );
			mv.visitVarInsn( ASTORE, argIndex );
		}

		// Calls this.remoteCallSync(task, interface name, method generic string); the interface
		// name and generic string identify the target operation for the client.
		mv.visitVarInsn( ALOAD, 0 );
		mv.visitVarInsn( ALOAD, argIndex );
		mv.visitLdcInsn( callable.getName() );
		mv.visitLdcInsn( method.toGenericString() );
		mv.visitMethodInsn( INVOKEVIRTUAL, internalClassName, "remoteCallSync", Type.getMethodDescriptor( Type.getType( RemoteTaskResult.class ), new Type[]
		{
				Type.getType( RemoteTask.class ), Type.getType( String.class ), Type.getType( String.class )
		} ), false );
		
		// The result class name is null when the method has no result class to read from.
		if ( resultsInternalClassName != null )
		{
			mv.visitVarInsn( ASTORE, argIndex + 1 );
			mv.visitVarInsn( ALOAD, argIndex + 1 );
			Label l0 = new Label();
			// A null result skips the copy-back and the return-value read and jumps to the
			// default-value return.
			mv.visitJumpInsn( IFNULL, l0 );
			int localArgIndex = 1;
			for ( Parameter parameter : method.getParameters() )
			{
				Type type = Type.getType( parameter.getType() );
				// Only @InOutParam parameters receive values back: copy(result.getter(), argument)
				// fills the caller's own argument object from the matching result property.
				if ( parameter.isAnnotationPresent( InOutParam.class ) )
				{
					mv.visitVarInsn( ALOAD, 0 );
					mv.visitVarInsn( ALOAD, argIndex + 1 );
					mv.visitTypeInsn( CHECKCAST, resultsInternalClassName );
					mv.visitMethodInsn( INVOKEVIRTUAL, resultsInternalClassName, getGetterNameFor( parameter.getName(), parameter.getType() ), Type.getMethodDescriptor( type ), false );
					mv.visitVarInsn( type.getOpcode( ILOAD ), localArgIndex );
					mv.visitMethodInsn( INVOKEVIRTUAL, internalClassName, "copy", Type.getMethodDescriptor( Type.VOID_TYPE, new Type[]
					{
							Type.getType( Object.class ), Type.getType( Object.class )
					} ), false );
				}
				// Advanced for every parameter, annotated or not, so the slot stays aligned with
				// the parameter order.
				localArgIndex += type.getSize();
			}
			// For non-void methods the value comes from the result's returnedValue property, cast
			// to the result class first because remoteCallSync returns a RemoteTaskResult.
			if ( !method.getReturnType().equals( Void.TYPE ) )
			{
				mv.visitVarInsn( ALOAD, argIndex + 1 );
				mv.visitTypeInsn( CHECKCAST, resultsInternalClassName );
				mv.visitMethodInsn( INVOKEVIRTUAL, resultsInternalClassName, getGetterNameFor( "returnedValue", method.getReturnType() ), Type.getMethodDescriptor( Type.getType( method.getReturnType() ) ), false );
				mv.visitInsn( Type.getType( method.getReturnType() ).getOpcode( IRETURN ) );
			}
				
			mv.visitLabel( l0 );
			// Declares the two locals added past the parameters, the task and the result, because
			// the jump target needs a frame that COMPUTE_MAXS does not produce.
			mv.visitFrame( F_APPEND, 2, new Object[] { argumentsInternalClassName != null ? argumentsInternalClassName : Type.getInternalName( RemoteTask.class ), Type.getInternalName( RemoteTaskResult.class ) }, 0, null );
			if ( !method.getReturnType().equals( Void.TYPE ) )
			{
				// Pushes the constant that getOpcodeForConstantDefaultValue picks for the return
				// type and returns it when no result was received; void methods just return.
				mv.visitInsn( getOpcodeForConstantDefaultValue( method.getReturnType() ) );
				mv.visitInsn( Type.getType( method.getReturnType() ).getOpcode( IRETURN ) );
			}
			else
				mv.visitInsn( RETURN );
		}
		else
		{
			// Without a result class, the value returned by remoteCallSync is dropped and the
			// method returns without a value.
			mv.visitInsn( POP );
			mv.visitInsn( RETURN );
		}
		
		mv.visitMaxs( 0, 0 );
		mv.visitEnd();
	}
}
