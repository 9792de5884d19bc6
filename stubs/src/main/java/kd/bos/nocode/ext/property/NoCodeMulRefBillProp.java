// Stand-in for the platform's NoCodeMulRefBillProp (the property of a multi reference-bill field).
package kd.bos.nocode.ext.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.nocode.property.INoCodeRefBillProp;

public class NoCodeMulRefBillProp extends DynamicProperty implements INoCodeRefBillProp {

    private String billEntityId;
    private String billEntityNumber;
    private boolean multiSelect;

    @Override
    public String getBillEntityId() {
        return billEntityId;
    }

    public void setBillEntityId(String billEntityId) {
        this.billEntityId = billEntityId;
    }

    @Override
    public String getBillEntityNumber() {
        return billEntityNumber;
    }

    public void setBillEntityNumber(String billEntityNumber) {
        this.billEntityNumber = billEntityNumber;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}
