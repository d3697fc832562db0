/*
 * Stand-in for the host platform's scheduled-job form information: the page the job form was
 * opened from.
 */
package kd.bos.schedule.form;

public class JobFormInfo {
    private final String parentPageId;

    public JobFormInfo(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }
}
