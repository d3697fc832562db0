/*
 * Stand-in for the host platform's base class of a scheduled-task click handler. The host sets
 * the main view and the job form information, then calls click.
 */
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.schedule.form.event.ClickEventArgs;

public abstract class AbstractTaskClick {
    private IFormView mainView;
    private JobFormInfo jobFormInfo;

    public void click(ClickEventArgs e) {
    }

    public IFormView getMainView() {
        return mainView;
    }

    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public void setJobFormInfo(JobFormInfo jobFormInfo) {
        this.jobFormInfo = jobFormInfo;
    }
}
