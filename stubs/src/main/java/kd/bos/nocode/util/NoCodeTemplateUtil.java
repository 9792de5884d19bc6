// Stand-in for the platform's NoCodeTemplateUtil.
package kd.bos.nocode.util;

import java.util.Set;

public class NoCodeTemplateUtil {

    public static String queryFormTemplateAppId() {
        throw new UnsupportedOperationException("NoCodeTemplateUtil.queryFormTemplateAppId");
    }

    public static Set<String> queryTemplateAppIds() {
        throw new UnsupportedOperationException("NoCodeTemplateUtil.queryTemplateAppIds");
    }
}
