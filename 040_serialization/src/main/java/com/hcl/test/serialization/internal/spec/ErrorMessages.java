/*
 * Builds IllegalArgumentException objects whose messages start by naming the class, field or
 * method involved. The annotation helpers compose their own text and delegate to classError,
 * fieldError or methodError, which add that prefix. Nothing here throws, so callers write throw in
 * front of each call.
 */
package com.hcl.test.serialization.internal.spec;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.stream.Collectors;

public class ErrorMessages
{
	public static IllegalArgumentException classError(Class<?> clazz, String message)
	{
		// getName gives the binary name, so a nested class appears as, for example, Class
		// a.Outer$Inner: message.
		return new IllegalArgumentException("Class " + clazz.getName() + ": " + message);
	}

	public static IllegalArgumentException fieldError(Field field, String message)
	{
		// Identifies the field by declaring class and field name. For example, a field count in
		// class a.B gives Field a.B.count: message.
		return new IllegalArgumentException("Field " + field.getDeclaringClass().getName() + "." + field.getName() + ": " + message);
	}

	public static IllegalArgumentException fieldError(Field field, String message, Throwable nested)
	{
		return new IllegalArgumentException("Field " + field.getDeclaringClass().getName() + "." + field.getName() + ": " + message, nested);
	}

	public static IllegalArgumentException methodError(Method method, String message)
	{
		// Method.toString includes modifiers, return type and parameter types, so overloaded
		// methods can be told apart in the message.
		return new IllegalArgumentException("Method " + method.toString() + ": " + message);
	}

	public static IllegalArgumentException methodError(Method method, String message, Throwable nested)
	{
		return new IllegalArgumentException("Method " + method.toString() + ": " + message, nested);
	}

	public static IllegalArgumentException expectedAnnotation(Class<?> clazz, Class<?> annotation)
	{
		return classError(clazz, "Expected annotation " + annotation.getSimpleName());
	}

	public static IllegalArgumentException expectedAnnotation(Class<?> clazz, Class<?> annotation, String explanation)
	{
		return classError(clazz, "Expected annotation " + annotation.getSimpleName() + ": " + explanation);
	}

	public static IllegalArgumentException unexpectedAnnotation(Class<?> clazz, Class<?> annotation)
	{
		return classError(clazz, "Unexpected annotation " + annotation.getSimpleName());
	}

	public static IllegalArgumentException unexpectedAnnotation(Class<?> clazz, Class<?> annotation, String explanation)
	{
		return classError(clazz, "Unexpected annotation " + annotation.getSimpleName() + ": " + explanation);
	}

	public static IllegalArgumentException incompatibleAnnotations(Class<?> clazz, Class<?>... annotations)
	{
		// Simple names are joined with a comma and a space, so annotations A and B yield
		// Incompatible annotations A, B. With none given, the list part is empty.
		return classError(clazz, "Incompatible annotations " + Arrays.stream(annotations).map(Class::getSimpleName).collect(Collectors.joining(", ")));
	}

	public static IllegalArgumentException expectedAnnotation(Field field, Class<?> annotation, String explanation)
	{
		return fieldError(field, "Expected annotation " + annotation.getSimpleName() + ": " + explanation);
	}

	public static IllegalArgumentException unexpectedAnnotation(Field field, Class<?> annotation, String explanation)
	{
		return fieldError(field, "Unexpected annotation " + annotation.getSimpleName() + ": " + explanation);
	}

	public static IllegalArgumentException expectedAnnotation(Method method, Class<?> annotation, String explanation)
	{
		return methodError(method, "Expected annotation " + annotation.getSimpleName() + ": " + explanation);
	}

	public static IllegalArgumentException unexpectedAnnotation(Method method, Class<?> annotation, String explanation)
	{
		return methodError(method, "Unexpected annotation " + annotation.getSimpleName() + ": " + explanation);
	}
}
