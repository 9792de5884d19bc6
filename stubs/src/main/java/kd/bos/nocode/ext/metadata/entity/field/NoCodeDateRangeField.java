// Stand-in for the platform's NoCodeDateRangeField (a date range kept in a start and an end column).
package kd.bos.nocode.ext.metadata.entity.field;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.metadata.entity.commonfield.Field;

public class NoCodeDateRangeField extends Field<DynamicProperty> {

    private String startDateFieldName;

    public String getStartDateFieldName() {
        return startDateFieldName;
    }

    public void setStartDateFieldName(String startDateFieldName) {
        this.startDateFieldName = startDateFieldName;
    }
}
