/*
 * Lists three audit types; their ordinals follow the declared order.
 */
package kd.bos.nocode.wf.designer.pojo;

public enum WfAuditTypeEnum {
    APPROVE,
    REJECT,
    TERMINATE
}
