/*
 * Builds objects by class name through reflection. The first overload loads the class, finds a
 * constructor whose parameter types match exactly, makes it accessible and invokes it with the
 * arguments. The other two overloads only build that type array, from class names or from the
 * arguments' runtime classes, and then delegate. In the first overload, a missing class, a missing
 * constructor or a failed invocation prints a stack trace and returns null instead of throwing.
 */
package com.calbelia.CalbeLiaForJiangMin;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 反射构造新对象的工具。<br>
 * 例子：String obj1="125";<br>
 *  	Class<?> []clsParam={obj1.getClass()};<br>
 *  	Object[]objparam={"456"};<br>
 *  	Object obj=ReflectNewInstance<br>
 *&#09;.newInstance("java.lang.String", clsParam, objparam);<br>
 *&#09;System.out.println("obj:"+obj);<br>
 */
public class ReflectNewInstance {
	public static Object newInstance(String clsName,Class[] clsParamters,Object[] objParamters){
		Object obj=null;
		try {
			Constructor con=null;
			Class<?> cls=Class.forName(clsName);
			try {
				//先找本类声明的构造器（含非公有），找不到再找公有构造器
				con = cls.getDeclaredConstructor(clsParamters);
			} catch (SecurityException e) {
				try {
					con = cls.getConstructor(clsParamters);
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
			} catch (NoSuchMethodException e) {
				try {
					con = cls.getConstructor(clsParamters);
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
			}
			// Neither lookup matched the parameter types, so there is nothing to invoke.
			if (con == null) {
				return null;
			}
			try {
				// Lets a private or package-private constructor found by getDeclaredConstructor be
				// called.
				con.setAccessible(true);
				obj=con.newInstance(objParamters);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}
	public static Object newInstance(String clsName,String[] clsParamtersName,Object[] objParamters){
		Class[] argsClass = new Class[clsParamtersName.length];
		for (int i = 0, j = clsParamtersName.length; i < j; i++) {
			try {
				// An unresolved name prints a trace and leaves a null slot in the array, and the
				// lookup still runs.
				argsClass[i] = Class.forName(clsParamtersName[i]);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return newInstance(clsName,argsClass,objParamters);
	}
	public static Object newInstance(String clsName,Object[] objParamters){
		Class[] argsClass = new Class[objParamters.length];
		for (int i = 0, j = objParamters.length; i < j; i++) {
			// Takes runtime classes, so an Integer argument yields Integer.class and will not
			// match a constructor taking int or Object; a null argument throws
			// NullPointerException here.
			argsClass[i] = objParamters[i].getClass();
		}
		return newInstance(clsName,argsClass,objParamters);
	}
}
