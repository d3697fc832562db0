/*
 * Stand-in for the host platform's system parameters: the JVM system properties that a caller set.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;

public class SystemParamServiceHelper {
    public static Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        Map<String, String> values = new HashMap<>();
        System.getProperties().stringPropertyNames().forEach(key -> values.put(key, System.getProperty(key)));
        return values;
    }
}
