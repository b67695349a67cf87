package com.kakao.ad.common.report.data;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class EnvironmentInfo {

    private EnvironmentInfo() {
    }

    /**
     * One "name=value" line for each public static no-argument getter of the class; a getter that
     * fails gives its exception as the value.
     */
    public static String describe(Class<?> clazz) {
        StringBuilder lines = new StringBuilder();
        for (Method method : clazz.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 0
                    && method.getName().startsWith("get") && method.getReturnType() != void.class) {
                Object value;
                try {
                    value = method.invoke(null);
                } catch (Exception e) {
                    value = e.getCause() != null ? e.getCause() : e;
                }
                lines.append(method.getName()).append('=').append(value).append('\n');
            }
        }
        return lines.toString();
    }
}
