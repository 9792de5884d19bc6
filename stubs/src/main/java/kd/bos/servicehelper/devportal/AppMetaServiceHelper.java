// Stand-in for the platform's AppMetaServiceHelper: the menus of the state's apps.
package kd.bos.servicehelper.devportal;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.standin.State;

public class AppMetaServiceHelper {
    public static AppMetadata loadAppMetadataById(String appId) {
        AppMetadata app = new AppMetadata();
        app.setId(appId);
        JSONArray menus = State.find("apps", "id", appId).getJSONArray("menus");
        app.setAppMenus(menus == null ? new java.util.ArrayList<>() : menus.stream().map(o -> {
            AppMenuElement menu = new AppMenuElement();
            menu.setFormId(((JSONObject) o).getString("formId"));
            menu.setName(new LocaleString(((JSONObject) o).getString("name")));
            return menu;
        }).collect(Collectors.toList()));
        return app;
    }

    /** Writes the app's menus back into the state. */
    public static Map<String, Object> save(AppMetadata appMetadata) {
        JSONArray menus = new JSONArray();
        appMetadata.getAppMenus().forEach(m -> menus.add(new JSONObject(new HashMap<>(Map.of("formId", m.getFormId(), "name", m.getName().toString())))));
        State.find("apps", "id", appMetadata.getId()).put("menus", menus);
        return Map.of("success", true);
    }
}
