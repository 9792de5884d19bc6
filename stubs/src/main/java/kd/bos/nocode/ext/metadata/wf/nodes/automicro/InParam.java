// Stand-in for the platform's InParam.
package kd.bos.nocode.ext.metadata.wf.nodes.automicro;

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
}
