// Stand-in for the platform's InParam.
package kd.bos.nocode.ext.metadata.wf.nodes.automicro;

import java.util.Objects;

public class InParam {
    private String number;
    private Object value;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InParam that = (InParam) o;
        return Objects.equals(number, that.number) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(number, value);
    }
}
