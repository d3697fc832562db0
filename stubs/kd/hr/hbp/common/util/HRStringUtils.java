/*
 * Stand-in for the HR base platform's string helpers; they are commons-lang3's (so substring
 * takes a negative end as counted from the end).
 */
package kd.hr.hbp.common.util;

public class HRStringUtils extends org.apache.commons.lang3.StringUtils {
}
