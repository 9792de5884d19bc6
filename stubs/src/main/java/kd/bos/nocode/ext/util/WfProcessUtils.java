// Stand-in for the platform's WfProcessUtils: a record is locked while a process instance runs on it (the state's "instances").
package kd.bos.nocode.ext.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.nocode.constant.WfConsts;
import kd.bos.standin.State;

public class WfProcessUtils {

    public static WfConsts.WfLockStatusEnum getWfLockStatus(String formId, Object pkId) {
        JSONObject form = State.form(formId);
        boolean locked = form != null && pkId != null && State.all("instances", "businessKey", pkId).stream()
                .anyMatch(i -> State.form(i.getString("entityId")) == form && "running".equals(i.getString("state")));
        return locked ? WfConsts.WfLockStatusEnum.LOCKED : WfConsts.WfLockStatusEnum.UNLOCKED;
    }
}
