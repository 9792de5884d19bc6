// Stand-in for the platform's FunctionTypes (function groups and function definitions), from the state.
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.State;

public class FunctionTypes {

    private final List<FunctionGroup> functionGroups = new ArrayList<>();
    private final List<FunctionType> functionTypes = new ArrayList<>();

    /** The system functions: "groups" and "types" of the state's "functions", read anew for each caller. */
    public static FunctionTypes get() {
        JSONObject functions = State.obj(State.root(), "functions");
        FunctionTypes types = new FunctionTypes();
        types.functionGroups.addAll(JSON.parseArray(JSON.toJSONString(functions.getJSONArray("groups")), FunctionGroup.class));
        types.functionTypes.addAll(JSON.parseArray(JSON.toJSONString(functions.getJSONArray("types")), FunctionType.class));
        return types;
    }

    public static FunctionTypes get(String xml) {
        throw new UnsupportedOperationException("FunctionTypes.get");
    }

    public List<FunctionGroup> getFunctionGroups() {
        return functionGroups;
    }

    public List<FunctionType> getFunctionTypes() {
        return functionTypes;
    }
}
