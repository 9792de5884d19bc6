// Stand-in for the platform's UserServiceHelper.
package kd.bos.servicehelper.user;

import java.util.Map;

public class UserServiceHelper {
    public static Map<String, Object> getUserTheme(Long userId) {
        throw new UnsupportedOperationException("UserServiceHelper.getUserTheme");
    }

    public static void setUserTheme(Long userId, Long themeId) {
        throw new UnsupportedOperationException("UserServiceHelper.setUserTheme");
    }

    public static void setUserTheme(Long userId, String themeNumber) {
        throw new UnsupportedOperationException("UserServiceHelper.setUserTheme");
    }

    public static String getThemeCSS(String themeNumber) {
        throw new UnsupportedOperationException("UserServiceHelper.getThemeCSS");
    }

    public static long getUserMainOrgId(long userId) {
        throw new UnsupportedOperationException("UserServiceHelper.getUserMainOrgId");
    }
}
