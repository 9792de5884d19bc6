// Stand-in for the platform's BillOperationStatus.
package kd.bos.bill;

public enum BillOperationStatus {
    EDIT
}
