/*
 * Handles a click on a scheduled export task by opening the task-record list hies_taskinfo in a
 * new main tab. The list is filtered to records created by the current user and marked with the
 * export operation type. When the job form has a parent page, that page's view opens the list and
 * the main view then sends its form actions; otherwise the main view opens the list directly.
 */
package kd.hr.expt.business;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hies.common.enu.OprType;

@ExcludeFromJacocoGeneratedReport
public class ExportTaskClick extends AbstractTaskClick {

    @Override
    public void click(ClickEventArgs e) {
        super.click(e);
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("hies_taskinfo");
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        // Shows only the records whose creator is the user making the request.
        listFilterParameter.setFilter(new QFilter("creator", "=",
                RequestContext.get().getCurrUserId()));
        listShowParameter.setListFilterParameter(listFilterParameter);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setCustomParam("oprtype", OprType.EXPORT.getValue());
        listShowParameter.setCustomParam("checkRightAppId", "15NPDX/GJFOO");
        IFormView viewNoPlugin = getParentView();
        if (viewNoPlugin == null) {
            getMainView().showForm(listShowParameter);
        } else {
            viewNoPlugin.showForm(listShowParameter);
            getMainView().sendFormAction(viewNoPlugin);
        }
    }

    /**
     * Returns the session's plugin-free view of the job form's parent page. It returns null when
     * there is no job form info or the parent page id is blank.
     */
    public IFormView getParentView() {
        if (getJobFormInfo() != null && !StringUtils.isBlank(getJobFormInfo().getParentPageId())) {
            return SessionManager.getCurrent().getViewNoPlugin(getJobFormInfo().getParentPageId());
        }
        return null;
    }
}
