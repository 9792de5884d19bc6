// Stand-in for the platform's NoCodeWorkflowServiceHelper: the workflow engine's services.
package kd.bos.servicehelper.workflow;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.api.model.NodeMacro;
import kd.bos.workflow.api.model.ProcPublishResult;
import kd.bos.workflow.api.model.ProcessDefinitionInfo;
import kd.bos.workflow.api.model.ProcessModel;

public class NoCodeWorkflowServiceHelper {

    public static ProcessModel getProcess(Long modelId) {
        throw new UnsupportedOperationException("NoCodeWorkflowServiceHelper.getProcess");
    }

    public static Long saveProcess(ProcessModel processModel) {
        throw new UnsupportedOperationException("NoCodeWorkflowServiceHelper.saveProcess");
    }

    public static ProcPublishResult publishProcess(Long modelId, Map<String, Object> config) {
        throw new UnsupportedOperationException("NoCodeWorkflowServiceHelper.publishProcess");
    }

    public static void updateLatestProcessDefaultScheme(Long modelId) {
        throw new UnsupportedOperationException("NoCodeWorkflowServiceHelper.updateLatestProcessDefaultScheme");
    }

    public static void tryTriggerProcess(Long modelId, String pkId, String operation) {
        throw new UnsupportedOperationException("NoCodeWorkflowServiceHelper.tryTriggerProcess");
    }

    public static List<NodeMacro> getNodeMacros(String modelJson, String macroType) {
        throw new UnsupportedOperationException("NoCodeWorkflowServiceHelper.getNodeMacros");
    }

    public static List<NodeMacro> getNodeMacros(Long modelId, String macroType) {
        throw new UnsupportedOperationException("NoCodeWorkflowServiceHelper.getNodeMacros");
    }

    public static ProcessDefinitionInfo getProcessDefinitionInfoById(Long procDefId) {
        throw new UnsupportedOperationException("NoCodeWorkflowServiceHelper.getProcessDefinitionInfoById");
    }

    public static ProcessDefinitionInfo getProcessDefinitionInfoByProcInstId(Long procInstId) {
        throw new UnsupportedOperationException("NoCodeWorkflowServiceHelper.getProcessDefinitionInfoByProcInstId");
    }

    public static List<ProcessDefinitionInfo> getProcessDefinitionsByTriggerMode(String entityNumber,
            String triggerMode) {
        throw new UnsupportedOperationException("NoCodeWorkflowServiceHelper.getProcessDefinitionsByTriggerMode");
    }

    public static Long getTaskIdByProcessInstanceIdAndActivityIdAndUserId(Long procInstId, String activityId,
            Long userId) {
        throw new UnsupportedOperationException(
                "NoCodeWorkflowServiceHelper.getTaskIdByProcessInstanceIdAndActivityIdAndUserId");
    }
}
