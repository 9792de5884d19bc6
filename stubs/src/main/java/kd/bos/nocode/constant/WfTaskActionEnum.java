// Stand-in for the platform's WfTaskActionEnum: the actions taken on a workflow task.
package kd.bos.nocode.constant;

public enum WfTaskActionEnum {
    handle,
    Reject
}
