/*
 * Stand-in for the HR base platform's context of complex (virtual) objects; the stand-in holds
 * nothing in it.
 */
package kd.hr.hbp.common.model.complexobj;

public class HRComplexObjContext {
}
