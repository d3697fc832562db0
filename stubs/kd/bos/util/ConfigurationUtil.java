/*
 * Stand-in for the host platform's configuration: a setting is a JVM system property that the
 * caller set, else the default.
 */
package kd.bos.util;

public class ConfigurationUtil {
    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
