package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectUtils {

  /**
   * 沿继承链查找field
   * 
   * @param clazz 初始类
   * @param name  Field名称
   * @return Field，找不到时为null
   */
  public static Field getField(Class<?> clazz, String name) {
    Field field = null;
    // 维持循环直到类为Object(所有类的父类)
    while (clazz != Object.class) {
      try {
        // Private members count too, so the nearest declaration wins over a same-named field
        // higher up.
        field = clazz.getDeclaredField(name);
        break;
      } catch (NoSuchFieldException ex) {
        // 转到父类继续查找
        clazz = clazz.getSuperclass();
      }
    }

    return field;
  }

  /**
   * 沿继承链查找Method
   * 
   * @param clazz          初始类
   * @param methodName     Method names
   * @param parameterTypes 方法参数
   * @return Method，找不到时为null
   */
  public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
    Method method = null;
    // 维持循环直到类为Object(所有类的父类)
    while (clazz != Object.class) {
      try {
        // Parameter types must match exactly. A subclass override is found before the superclass
        // version.
        method = clazz.getDeclaredMethod(methodName, parameterTypes);
        break;
      } catch (NoSuchMethodException ex) {
        // 转到父类继续查找
        clazz = clazz.getSuperclass();
      }
    }

    return method;
  }

  /**
   * 取得属性的值
   * 
   * @param obj  对象
   * @param name 实例变量名
   * @return 属性值，无法访问时为null
   */
  public static Object getFieldValue(Object obj, String name) {

    // obj must be non-null and some class in its chain must declare the field.
    Field field = getField(obj.getClass(), name);

    Object result = null;
    // This allows private fields to be read. The result is null only if access still fails.
    field.setAccessible(true);
    try {
      result = field.get(obj);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    return result;
  }

}
