// Stand-in for the platform's OutParam.
package kd.bos.nocode.ext.metadata.wf.nodes.automicro;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OutParam that = (OutParam) o;
        return Objects.equals(number, that.number) && Objects.equals(name, that.name)
                && Objects.equals(type, that.type) && Objects.equals(assignment, that.assignment)
                && Objects.equals(option, that.option);
    }

    @Override
    public int hashCode() {
        return Objects.hash(number, name, type, assignment, option);
    }
}
