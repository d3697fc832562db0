/*
 * The export template chosen in the confirmation dialog, handed on to the progress or password
 * form. A tplPkId of -1 means no template: a direct list export.
 */
package kd.hr.expt.common.dto;

import java.io.Serializable;

/**
 * 导出模板信息
 */
public class TplInfo implements Serializable {

    private static final long serialVersionUID = -4671239951432617605L;

    private long tplPkId = -1L;
    private String tplName;
    private String entityPwd;

    public long getTplPkId() {
        return tplPkId;
    }

    public void setTplPkId(long tplPkId) {
        this.tplPkId = tplPkId;
    }

    public String getTplName() {
        return tplName;
    }

    public void setTplName(String tplName) {
        this.tplName = tplName;
    }

    public String getEntityPwd() {
        return entityPwd;
    }

    public void setEntityPwd(String entityPwd) {
        this.entityPwd = entityPwd;
    }
}
