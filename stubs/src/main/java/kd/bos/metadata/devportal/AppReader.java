// Stand-in for the platform's AppReader: apps of the state.
package kd.bos.metadata.devportal;

import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.State;

public class AppReader {

    public static String getAppNumberById(String appId) {
        JSONObject app = State.find("apps", "id", appId);
        return app == null ? null : app.getString("number");
    }
}
