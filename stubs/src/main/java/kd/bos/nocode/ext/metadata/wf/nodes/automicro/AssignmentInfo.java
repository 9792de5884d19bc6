// Stand-in for the platform's AssignmentInfo.
package kd.bos.nocode.ext.metadata.wf.nodes.automicro;

import java.util.Map;

public class AssignmentInfo {
    private String formId;
    private String fieldId;
    private String number;
    private String value;
    private String name;
    private String type;
    private Map<String, Object> option;

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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

    public Map<String, Object> getOption() {
        return option;
    }

    public void setOption(Map<String, Object> option) {
        this.option = option;
    }
}
