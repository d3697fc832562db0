/*
 * Stand-in for the host platform's resource manager: the stand-in has no translations, so each
 * call returns its default text.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }
}
