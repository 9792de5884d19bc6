// Stand-in for the platform's AppMetadata (an app's design metadata: its menus).
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.devportal.AppMenuElement;

public class AppMetadata {

    private String id;
    private List<AppMenuElement> appMenus = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }

    public void setAppMenus(List<AppMenuElement> appMenus) {
        this.appMenus = appMenus;
    }
}
