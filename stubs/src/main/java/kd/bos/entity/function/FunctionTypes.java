// Stand-in for the platform's FunctionTypes (function groups and function definitions).
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.List;

public class FunctionTypes {

    private final List<FunctionGroup> functionGroups = new ArrayList<>();
    private final List<FunctionType> functionTypes = new ArrayList<>();

    public static FunctionTypes get() {
        throw new UnsupportedOperationException("FunctionTypes.get");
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
