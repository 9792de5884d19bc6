// Stand-in for the platform's SqlParameter (a named, typed SQL parameter value).
package kd.bos.dataentity;

public class SqlParameter {

    private final Object value;

    // The stand-in's SQL takes its parameters by position, with the value's own type.
    public SqlParameter(String name, int dbType, Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
