package app.util;

import java.lang.reflect.Method;

/**
 * Reads fields and calls methods by name, for platform members that an SDK may lack.
 */
public class ReflectUtils {

    public static Object getStaticField(Class<?> type, String name) throws Exception {
        return type.getField(name).get(null);
    }

    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) throws Exception {
        Method method = target.getClass().getMethod(name, types);
        return method.invoke(target, args);
    }
}
