// Stand-in for the platform's NoCodeBillShowParameter.
package kd.bos.nocode;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;

public class NoCodeBillShowParameter extends kd.bos.form.FormShowParameter {

    private String appId;
    private Object pkId;
    private BillOperationStatus billStatus;
    private OperationStatus nocodeBillStatus;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    public OperationStatus getNocodeBillStatus() {
        return nocodeBillStatus;
    }

    public void setNocodeBillStatus(OperationStatus nocodeBillStatus) {
        this.nocodeBillStatus = nocodeBillStatus;
    }
}
