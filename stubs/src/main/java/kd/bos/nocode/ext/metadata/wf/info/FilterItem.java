// Stand-in for the platform's FilterItem.
package kd.bos.nocode.ext.metadata.wf.info;

import java.util.Objects;

public class FilterItem {
    private String fieldName;
    private String fieldType;
    private String compareType;
    private String value;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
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
        FilterItem that = (FilterItem) o;
        return Objects.equals(fieldName, that.fieldName)
                && Objects.equals(fieldType, that.fieldType)
                && Objects.equals(compareType, that.compareType)
                && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldName, fieldType, compareType, value);
    }
}
