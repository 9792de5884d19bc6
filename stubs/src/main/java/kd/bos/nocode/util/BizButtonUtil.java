// Stand-in for the platform's BizButtonUtil.
package kd.bos.nocode.util;

import kd.bos.nocode.ext.metadata.form.control.NoCodeBizButtonAp;

public class BizButtonUtil {

    public static NoCodeBizButtonAp getBizButtonDesignMeta(String formId, String key) {
        throw new UnsupportedOperationException("BizButtonUtil.getBizButtonDesignMeta");
    }
}
