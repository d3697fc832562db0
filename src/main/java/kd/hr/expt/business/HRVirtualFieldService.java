/*
 * Gives the context in which the HR virtual fields of a template are worked out for one export.
 */
package kd.hr.expt.business;

import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;

/**
 * HR虚拟字段服务
 */
public class HRVirtualFieldService {

    /**
     * 每次导出一个新的复杂对象上下文
     */
    public static HRComplexObjContext getHRComplexObjContext() {
        return new HRComplexObjContext();
    }
}
