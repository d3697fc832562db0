/*
 * Stand-in for the host platform's show parameter of a list page.
 */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private ListFilterParameter listFilterParameter;
    private boolean showTitle = true;
    private boolean hasRight;
    private boolean lookUp;
    private boolean multiSelect = true;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}
