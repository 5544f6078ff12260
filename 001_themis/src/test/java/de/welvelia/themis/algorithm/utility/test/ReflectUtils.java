package de.welvelia.themis.algorithm.utility.test;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers for the tests: they reach methods and fields that are not public.
 * Every failure is thrown as an unchecked exception.
 */
public final class ReflectUtils {

	private ReflectUtils() {
	}

	/**
	 * Calls the method without arguments that class c declares under this name, whatever its
	 * visibility.
	 * 
	 * @param target
	 *            the object to call it on, null for a static method
	 * @return the return value of the method, null for void
	 */
	public static Object callMethod(Class<?> c, Object target, String name) {
		try {
			Method method = c.getDeclaredMethod(name);
			method.setAccessible(true);
			return method.invoke(target);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets the field that class c declares under this name, whatever its visibility.
	 * 
	 * @param target
	 *            the object that holds the field, null for a static field
	 */
	public static void setDeclaredField(Class<?> c, Object target, String name, Object value) {
		try {
			Field field = c.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
