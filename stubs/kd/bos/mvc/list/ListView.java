/*
 * Stand-in for the host platform's list page view: a form view holding its BillList control.
 */
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {
    private final BillList billList;

    public ListView(FormShowParameter formShowParameter, BillList billList, Control... controls) {
        super(formShowParameter, controls);
        this.billList = billList;
    }

    @Override
    public Control getControl(String key) {
        return billList.getKey().equals(key) ? billList : super.getControl(key);
    }

    @Override
    public IListModel getListModel() {
        return billList.getListModel();
    }
}
