package com.calbelia.CalbeLiaForJiangMin;

import java.lang.reflect.Method;

/**
 * 反射调用对象的方法，与ReflectFieldAccess配套。<br>
 * Methods are looked up among the declared methods of the class (any visibility), then up the
 * superclass chain. Every call returns the method's result, or null on any failure.
 */
public class ReflectMethodInvoke {
	public static Method getMethod(Class clazz, String methodName, Class[] paramTypes) {
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(methodName, paramTypes);
			} catch (NoSuchMethodException e) {
			}
		}
		try {
			return clazz.getMethod(methodName, paramTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public static Object invoke(Object obj, String methodName) {
		return invoke(obj, methodName, new Class[0], new Object[0]);
	}

	public static Object invoke(Object obj, String methodName, Class[] paramTypes, Object[] args) {
		try {
			Method method = getMethod(obj.getClass(), methodName, paramTypes);
			method.setAccessible(true);
			return method.invoke(obj, args);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Object invokeStatic(String clsName, String methodName) {
		return invokeStatic(clsName, methodName, new Class[0], new Object[0]);
	}

	public static Object invokeStatic(String clsName, String methodName, Class[] paramTypes, Object[] args) {
		try {
			Method method = getMethod(Class.forName(clsName), methodName, paramTypes);
			method.setAccessible(true);
			return method.invoke(null, args);
		} catch (Throwable e) {
			return null;
		}
	}
}
