// Stand-in for the platform's FunctionManage (the registry of expression functions).
package kd.bos.entity.function;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.standin.State;

public class FunctionManage {

    private final Map<String, BOSUDFunction> funcMap = new HashMap<>();

    /** The functions registered with the runtime: the names in "registered" of the state's "functions". */
    public static FunctionManage get() {
        FunctionManage manage = new FunctionManage();
        JSONArray names = State.obj(State.root(), "functions").getJSONArray("registered");
        if (names != null) {
            names.forEach(n -> manage.funcMap.put(n.toString(), () -> n.toString()));
        }
        return manage;
    }

    public Map<String, BOSUDFunction> getFuncMap() {
        return funcMap;
    }
}
