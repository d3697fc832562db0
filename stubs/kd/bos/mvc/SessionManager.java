/*
 * Stand-in for the host platform's session: the open views by page id.
 */
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public void register(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public IFormView getViewNoPlugin(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }
}
