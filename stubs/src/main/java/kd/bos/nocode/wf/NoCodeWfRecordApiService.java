// Stand-in for the platform's NoCodeWfRecordApiService: workflow tasks and approval records.
package kd.bos.nocode.wf;

import java.util.List;
import java.util.Map;

import kd.bos.nocode.restapi.api.model.ApprovalRecord;

public interface NoCodeWfRecordApiService {

    void completeTask(Long taskId, String action);

    // Records of a bill's process instances, keyed by process instance id.
    Map<Long, List<ApprovalRecord>> getApprovalRecords(String entityId, String pkId);
}
