// Stand-in for the platform's implementation of NoCodeWfRecordApiService: approval records and tasks of the state's process instances.
package kd.bos.nocode.wf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.nocode.restapi.api.model.ApprovalRecord;
import kd.bos.standin.State;

public class NoCodeWfRecordApiServiceImpl implements NoCodeWfRecordApiService {

    /** The open task ("state" todo) is completed with the action. */
    @Override
    public void completeTask(Long taskId, String action) {
        JSONObject task = State.find("tasks", "id", taskId);
        if (task == null || !"todo".equals(task.getString("state"))) {
            throw new KDBizException("任务不存在或已处理：" + taskId);
        }
        task.put("state", "completed");
        task.put("action", action);
    }

    @Override
    public Map<Long, List<ApprovalRecord>> getApprovalRecords(String entityId, String pkId) {
        JSONObject form = State.form(entityId);
        Map<Long, List<ApprovalRecord>> result = new LinkedHashMap<>();
        for (JSONObject instance : State.all("instances", "businessKey", pkId)) {
            if (form == null || State.form(instance.getString("entityId")) != form) {
                continue;
            }
            List<ApprovalRecord> records = new ArrayList<>();
            for (JSONObject r : State.all("approvalRecords", "procInstId", instance.getString("id"))) {
                ApprovalRecord record = new ApprovalRecord();
                record.setNodeId(r.getString("nodeId"));
                record.setHandleState(r.getString("handleState"));
                record.setFlowChartStatus(r.getString("flowChartStatus"));
                records.add(record);
            }
            result.put(instance.getLong("id"), records);
        }
        return result;
    }
}
