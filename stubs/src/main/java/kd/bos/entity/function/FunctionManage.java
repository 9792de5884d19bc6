// Stand-in for the platform's FunctionManage (the registry of expression functions).
package kd.bos.entity.function;

import java.util.HashMap;
import java.util.Map;

public class FunctionManage {

    private final Map<String, BOSUDFunction> funcMap = new HashMap<>();

    public static FunctionManage get() {
        throw new UnsupportedOperationException("FunctionManage.get");
    }

    public Map<String, BOSUDFunction> getFuncMap() {
        return funcMap;
    }
}
