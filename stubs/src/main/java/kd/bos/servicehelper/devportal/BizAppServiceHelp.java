// Stand-in for the platform's BizAppServiceHelp: apps of the state by number.
package kd.bos.servicehelper.devportal;

import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.State;

public class BizAppServiceHelp {
    public static String getAppIdByAppNumber(String appNumber) {
        JSONObject app = State.find("apps", "number", appNumber);
        return app == null ? null : app.getString("id");
    }
}
