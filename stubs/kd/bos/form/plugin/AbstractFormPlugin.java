/*
 * Stand-in for the host platform's form plug-in base class. The host sets the view, then calls
 * the event methods; each does nothing unless the plug-in overrides it.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;

public abstract class AbstractFormPlugin {
    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public Control getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            getControl(key).addClickListener(this);
        }
    }

    public void initialize() {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void click(EventObject evt) {
    }

    public void beforeClosed(BeforeClosedEvent e) {
    }
}
