// Stand-in for the platform's WfProcessUtils.
package kd.bos.nocode.ext.util;

import kd.bos.nocode.constant.WfConsts;

public class WfProcessUtils {

    public static WfConsts.WfLockStatusEnum getWfLockStatus(String formId, Object pkId) {
        throw new UnsupportedOperationException("WfProcessUtils.getWfLockStatus");
    }
}
