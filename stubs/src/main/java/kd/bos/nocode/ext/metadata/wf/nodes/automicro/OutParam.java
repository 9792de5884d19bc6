// Stand-in for the platform's OutParam.
package kd.bos.nocode.ext.metadata.wf.nodes.automicro;

import java.util.HashMap;
import java.util.Map;

public class OutParam {
    private String number;
    private String name;
    private String type;
    private String assignment;
    private Map<String, Object> option = new HashMap<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAssignment() {
        return assignment;
    }

    public void setAssignment(String assignment) {
        this.assignment = assignment;
    }

    public Map<String, Object> getOption() {
        return option;
    }

    public void setOption(Map<String, Object> option) {
        this.option = option;
    }
}
