// Stand-in for the platform's FormMetaUtil: form numbers of the state and new form ids.
package kd.bos.nocode.utils;

import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.standin.State;

public class FormMetaUtil {

    public static String getFormNumberById(String id) {
        JSONObject form = State.find("forms", "id", id);
        return form == null ? null : form.getString("number");
    }

    public static String genIdUrlFriendly() {
        return Long.toString(DB.genGlobalLongId(), 36);
    }
}
