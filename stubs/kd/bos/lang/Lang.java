/*
 * Stand-in for the host platform's user language; the stand-in has only one.
 */
package kd.bos.lang;

public enum Lang {
    zh_CN;

    public static Lang get() {
        return zh_CN;
    }
}
