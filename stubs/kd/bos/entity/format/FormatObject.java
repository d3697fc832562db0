/*
 * Stand-in for the host platform's number and date format settings; the stand-in has none.
 */
package kd.bos.entity.format;

public class FormatObject {
}
