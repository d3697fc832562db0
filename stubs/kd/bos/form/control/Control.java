/*
 * Stand-in for the host platform's form control: a key, and the plug-ins that listen to its
 * clicks. click() is the user's click, which the host hands to each listener.
 */
package kd.bos.form.control;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.form.plugin.AbstractFormPlugin;

public class Control {
    private final String key;
    private final List<AbstractFormPlugin> clickListeners = new CopyOnWriteArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(AbstractFormPlugin listener) {
        clickListeners.add(listener);
    }

    public void click() {
        clickListeners.forEach(listener -> listener.click(new EventObject(this)));
    }
}
