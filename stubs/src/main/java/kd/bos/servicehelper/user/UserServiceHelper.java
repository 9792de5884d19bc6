// Stand-in for the platform's UserServiceHelper.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.standin.State;

public class UserServiceHelper {
    /** The user's theme (the state's "userThemes" and "themes"): id, number and name; empty when the user has none. */
    public static Map<String, Object> getUserTheme(Long userId) {
        JSONObject userTheme = State.find("userThemes", "userId", userId);
        JSONObject theme = userTheme == null ? null : State.find("themes", "id", userTheme.getString("themeId"));
        return theme == null ? new HashMap<>()
                : Map.of("themeId", theme.getString("id"), "themeNum", theme.getString("number"), "themeName", theme.getString("name"));
    }

    public static void setUserTheme(Long userId, Long themeId) {
        setTheme(userId, State.find("themes", "id", themeId));
    }

    public static void setUserTheme(Long userId, String themeNumber) {
        setTheme(userId, State.find("themes", "number", themeNumber));
    }

    private static void setTheme(Long userId, JSONObject theme) {
        if (theme == null) {
            throw new KDBizException("主题不存在");
        }
        State.list("userThemes").removeIf(t -> String.valueOf(userId).equals(((JSONObject) t).getString("userId")));
        State.list("userThemes").add(new JSONObject(new HashMap<>(Map.of("userId", String.valueOf(userId), "themeId", theme.getString("id")))));
    }

    public static String getThemeCSS(String themeNumber) {
        JSONObject theme = State.find("themes", "number", themeNumber);
        return theme == null ? null : theme.getString("css");
    }

    /** The org of the user in the state's users. */
    public static long getUserMainOrgId(long userId) {
        JSONObject user = State.find("users", "id", userId);
        if (user == null) {
            throw new KDBizException("用户不存在：" + userId);
        }
        return user.getLongValue("orgId");
    }
}
