/*
 * Stand-in for the sibling import/export module's task record update: which record, and the
 * status and extparam to set (null leaves a value as it is).
 */
package kd.hr.hies.common.dto;

public class TaskInfo {
    private Long id;
    private String schedulestatus;
    private String extparam;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSchedulestatus() {
        return schedulestatus;
    }

    public void setSchedulestatus(String schedulestatus) {
        this.schedulestatus = schedulestatus;
    }

    public String getExtparam() {
        return extparam;
    }

    public void setExtparam(String extparam) {
        this.extparam = extparam;
    }
}
