/*
 * Stand-in for the host platform's request for custom system parameters.
 */
package kd.bos.entity.param;

public class CustomParam {
}
