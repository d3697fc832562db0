/*
 * Stand-in for the host platform's form view interface.
 */
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    IFormView getViewNoPlugin(String pageId);

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);

    Control getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showErrorNotification(String message);

    void close();
}
