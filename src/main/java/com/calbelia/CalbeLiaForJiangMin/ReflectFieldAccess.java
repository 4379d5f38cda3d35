package com.calbelia.CalbeLiaForJiangMin;

import java.lang.reflect.Field;

/**
 * 反射访问对象的属性。<br>
 * 
 * 通过getStaticValue访问的属性修饰符必须为static，否则获取不到数值<br>
 * 例：<br>
 * 	String secAndroidAPI="com.android.internal.R$styleable";<br>
 *	String[] stemp=(String[]) ReflectFieldAccess.getStaticValue(secAndroidAPI, "View");<br>
 */
public class ReflectFieldAccess {
	/**
	 * Lookup order is fields declared on this class (any visibility), then public fields including
	 * inherited ones, then the same search on the superclass. Returns null when no class up the
	 * chain has the name.
	 */
	public static Field getField(Class clazz, String FieldName) throws Exception{
		Field field = null;
		try {//访问本类声明的字段
			field = clazz.getDeclaredField(FieldName);
			
		} catch (NoSuchFieldException e) {
			try {
				field = clazz.getField(FieldName);
			} catch (NoSuchFieldException e1) {
				if(clazz.getSuperclass()!=null)//递归找自身包括父类所有成员。
					field = getField(clazz.getSuperclass(), FieldName);
			}
		}
		return field;
	}
	/**
	 * 访问当前对象实例的字段值
	 * @param obj
	 * @param FieldName
	 * @return
	 */
	public static Object getValue(Object obj,String FieldName){
		Object result=null;
		try {
			// A missing field makes getField return null, so setAccessible throws and the catch
			// leaves result null. Callers cannot tell that apart from a field that holds null.
			Field field=getField(obj.getClass(), FieldName);
			field.setAccessible(true);//打开访问能力
			 result=field.get(obj);//取得目标字段值
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * 根据类的全路径访问该类的字段值
	 * @param clsName
	 * @param obj
	 * @param FieldName
	 * @return
	 */
	public static Object getValue(String clsName,Object obj,String FieldName){
		Object result=null;
		try {
			Class<?> cls= Class.forName(clsName);
			Field field=getField(cls, FieldName);
			field.setAccessible(true);//打开访问能力
			// obj may be null only for a static field. For an instance field it must be an
			// instance of the class named by clsName.
			result=field.get(obj);//取得目标字段值。
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * 设置类实例对象的变量字段值
	 * @param obj
	 * @param FieldName
	 * @param value
	 * @return
	 */
	public static boolean setValue(Object obj,String FieldName,Object value){
		// Returns false on any failure, including a missing field or a value of the wrong type.
		boolean nRet=false;
		try {
			Field field=getField(obj.getClass(), FieldName);
			field.setAccessible(true);//打开访问能力
			field.set(obj, value);//设置目标字段值
			nRet=true;
		} catch (Exception e) {
		}
		return nRet;
	}
	/**
	 * 获取类中的静态字段值
	 * @param clsName
	 * @param FieldName
	 * @return
	 */
	public static Object getStaticValue(String clsName,String FieldName){
		Object result=null;
		try {
			Class<?> cls= Class.forName(clsName);
			Field field=getField(cls, FieldName);
			field.setAccessible(true);//打开访问能力
			// For a static field the receiver is ignored, so passing cls works. An instance field
			// makes get fail, and null is returned.
			result=field.get(cls);//取得目标字段值。
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * 设置类中的静态字段
	 * @param clsName
	 * @param FieldName
	 * @param value
	 * @return
	 */
	public static boolean setStaticValue(String clsName,String FieldName,Object value){
		boolean nRet=false;
		try {
			Class<?> cls= Class.forName(clsName);
			Field field=getField(cls, FieldName);
			field.setAccessible(true);//打开访问能力
			field.set(cls, value);//设置目标字段值
			nRet=true;
		} catch (Exception e) {
		}
		return nRet;
	}
	/**
	 * 访问整型变量字段
	 * @param obj
	 * @param FieldName
	 * @return
	 */
	public static int getIntValue(Object obj,String FieldName){
		try {
			Field field=getField(obj.getClass(), FieldName);
			field.setAccessible(true);//打开访问能力
			return field.getInt(obj);//取得目标字段值
		} catch (Exception e) {
			// Unlike the Object-returning methods, failures here are rethrown wrapped in
			// RuntimeException. getInt also reads byte, short and char fields by widening.
			throw new RuntimeException(e);
		}
	}
	/**
	 * 设置整型变量字段值
	 * @param obj
	 * @param FieldName
	 * @param value
	 */
	public static void setIntValue(Object obj,String FieldName,int value){
		try {
			Field field=getField(obj.getClass(), FieldName);
			field.setAccessible(true);//打开访问能力
			// setInt widens, so it also fits long, float and double fields, but not narrower ones.
			field.setInt(obj, value);//设置目标字段值
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * 获取布尔变量字段值
	 * @param obj
	 * @param FieldName
	 * @return
	 */
	public static boolean getBoolValue(Object obj,String FieldName){
		try {
			Field field=getField(obj.getClass(), FieldName);
			field.setAccessible(true);//打开访问能力
			return field.getBoolean(obj);//取得目标字段值
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * 设置布尔变量字段值
	 * @param obj
	 * @param FieldName
	 * @param value
	 */
	public static void setBoolValue(Object obj,String FieldName,boolean value){
		try {
			Field field=getField(obj.getClass(), FieldName);
			field.setAccessible(true);//打开访问能力
			field.setBoolean(obj, value);//设置目标字段值
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
