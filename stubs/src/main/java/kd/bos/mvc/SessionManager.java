// Stand-in for the platform's SessionManager: the pages open in the current session.
package kd.bos.mvc;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class SessionManager {

    private static SessionManager current = new SessionManager();

    private final Map<String, FormView> views = new LinkedHashMap<>();

    public static SessionManager getCurrent() {
        return current;
    }

    /** A new session with no pages open. */
    public static void reset() {
        current = new SessionManager();
    }

    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    /** Opens a page: creates its view and plug-in and fires the plug-in's events in the platform's order. */
    public FormView open(FormShowParameter parameter, FormView parentView) {
        FormView view = new FormView(parameter, parentView);
        views.put(view.getPageId(), view);
        view.open();
        return view;
    }

    void remove(String pageId) {
        views.remove(pageId);
    }
}
