/*
 * Stand-in for the host platform's form view. It holds its show parameter, page cache, controls
 * by key and their visible and enabled state, and records each form it shows, each form action it
 * sends, each error notification and its closing, so the host (or a test) can see them. It
 * registers itself with the SessionManager under its page id.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.mvc.SessionManager;

public class FormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private final Map<String, String> cache = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<IFormView> sentActions = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private boolean closed;

    public FormView(FormShowParameter formShowParameter, Control... controls) {
        this.formShowParameter = formShowParameter;
        for (Control control : controls) {
            this.controls.put(control.getKey(), control);
        }
        SessionManager.getCurrent().register(this);
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getViewNoPlugin(pageId);
    }

    /**
     * The shown form's parent is this page unless the caller named one.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getParentPageId() == null) {
            parameter.setParentPageId(getPageId());
        }
        shownForms.add(parameter);
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentActions.add(view);
    }

    @Override
    public Control getControl(String key) {
        return controls.get(key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enabled.put(key, enable);
        }
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(message);
    }

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<IFormView> getSentActions() {
        return sentActions;
    }

    public List<String> getNotifications() {
        return notifications;
    }
}
