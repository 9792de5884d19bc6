// Stand-in for the platform's MacroItem.
package kd.bos.workflow.api.model;

import java.util.Objects;

public class MacroItem {
    private String number;
    private String name;
    private String dataType;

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

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MacroItem that = (MacroItem) o;
        return Objects.equals(number, that.number) && Objects.equals(name, that.name)
                && Objects.equals(dataType, that.dataType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(number, name, dataType);
    }
}
