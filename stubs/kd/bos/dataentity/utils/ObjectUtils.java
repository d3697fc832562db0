/*
 * Stand-in for the host platform's object helpers; isEmpty is commons-lang3's (null, empty text,
 * array, collection or map).
 */
package kd.bos.dataentity.utils;

public class ObjectUtils extends org.apache.commons.lang3.ObjectUtils {
}
