// Stand-in for the platform's NoCodeTemplateUtil: the template apps are the state's apps with a "template" kind.
package kd.bos.nocode.util;

import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.State;

public class NoCodeTemplateUtil {

    /** The app that keeps the form templates (its "template" is "form"), or null. */
    public static String queryFormTemplateAppId() {
        JSONObject app = State.find("apps", "template", "form");
        return app == null ? null : app.getString("id");
    }

    public static Set<String> queryTemplateAppIds() {
        return State.list("apps").stream().map(o -> (JSONObject) o).filter(a -> a.get("template") != null)
                .map(a -> a.getString("id")).collect(Collectors.toSet());
    }
}
