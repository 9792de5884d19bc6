// Stand-in for the platform's SessionManager.
package kd.bos.mvc;

import kd.bos.form.IFormView;

public class SessionManager {

    public static SessionManager getCurrent() {
        throw new UnsupportedOperationException("SessionManager.getCurrent");
    }

    public IFormView getView(String pageId) {
        throw new UnsupportedOperationException("SessionManager.getView");
    }
}
