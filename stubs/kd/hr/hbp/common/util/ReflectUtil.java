/*
 * Stand-in for the HR base platform's reflection helpers. Each looks through the class and its
 * superclasses, private members included.
 */
package kd.hr.hbp.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    public static Field getField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * The first method of that name with parameterCount parameters (none when not given).
     */
    public static Method getMethod(Class<?> type, String name, int... parameterCount) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == (parameterCount.length == 0 ? 0 : parameterCount[0])) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static Object invoke(Object target, String methodName, Object[] args)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = getMethod(target.getClass(), methodName, args.length);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
