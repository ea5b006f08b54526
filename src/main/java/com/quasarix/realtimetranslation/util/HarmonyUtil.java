package com.quasarix.realtimetranslation.util;

import java.lang.reflect.Method;

/** Tells whether the phone runs HarmonyOS, from the OS brand the platform reports. */
public class HarmonyUtil {

    private static final String HARMONY_OS = "harmony";

    /** True when com.huawei.system.BuildEx.getOsBrand() says "harmony"; false on any other platform. */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");
            return HARMONY_OS.equalsIgnoreCase(String.valueOf(getOsBrand.invoke(buildExClass)));
        } catch (Throwable e) {
            return false;
        }
    }
}
