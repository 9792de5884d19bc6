// Stand-in for the platform's BillIdAndFieldsInfo.
package kd.bos.nocode.ext.metadata.wf.info;

import java.util.Arrays;
import java.util.Objects;

public class BillIdAndFieldsInfo {
    private String billId;
    private String[] fields;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String[] getFields() {
        return fields;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillIdAndFieldsInfo that = (BillIdAndFieldsInfo) o;
        return Arrays.equals(fields, that.fields) && Objects.equals(billId, that.billId);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(billId);
        return 31 * result + Arrays.hashCode(fields);
    }
}
