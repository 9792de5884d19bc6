// Stand-in for the platform's AppMetadata (an app's design metadata: its menus).
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.devportal.AppMenuElement;

public class AppMetadata {

    private List<AppMenuElement> appMenus = new ArrayList<>();

    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }

    public void setAppMenus(List<AppMenuElement> appMenus) {
        this.appMenus = appMenus;
    }
}
