// Stand-in for the platform's NoCodeWorkflowServiceHelper: the workflow engine's models, definitions, instances and node macros, kept in the state.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.standin.State;
import kd.bos.workflow.api.model.MacroItem;
import kd.bos.workflow.api.model.NodeMacro;
import kd.bos.workflow.api.model.ProcPublishResult;
import kd.bos.workflow.api.model.ProcessDefinitionInfo;
import kd.bos.workflow.api.model.ProcessModel;
import kd.bos.workflow.api.model.ValidateResultItem;

public class NoCodeWorkflowServiceHelper {

    public static ProcessModel getProcess(Long modelId) {
        JSONObject model = model(modelId);
        ProcessModel processModel = new ProcessModel();
        processModel.setId(model.getLong("id"));
        processModel.setNumber(model.getString("number"));
        processModel.setName(new LocaleString(model.getString("name")));
        processModel.setAppId(model.getString("appId"));
        processModel.setEntityId(model.getString("entityId"));
        processModel.setBusinessId(model.getString("businessId"));
        processModel.setOrgId(model.getLong("orgId"));
        processModel.setData(designerData(model.get("data")));
        return processModel;
    }

    /** The model as the designer edits it: without the reject decision that saving adds to each audit node. */
    private static String designerData(Object data) {
        JSONObject json = JSON.parseObject(text(data));
        nodes(json).stream().map(n -> n.getJSONArray("decisionOptions")).filter(o -> o != null)
                .forEach(options -> options.removeIf(o -> "REJECT".equals(((JSONObject) o).getString("auditType"))));
        return json == null ? null : json.toJSONString();
    }

    /** Adds the model (a new id) or replaces the one with its id; its trigger form is the start node's. */
    public static Long saveProcess(ProcessModel processModel) {
        JSONObject model = processModel.getId() == null ? null : State.find("processModels", "id", processModel.getId());
        if (model == null) {
            model = new JSONObject();
            model.put("id", State.nextId());
            State.list("processModels").add(model);
        }
        JSONObject data = JSON.parseObject(processModel.getData());
        JSONObject start = nodes(data).stream().filter(n -> "start".equals(n.getString("type"))).findFirst().orElse(null);
        model.put("number", processModel.getNumber());
        model.put("name", processModel.getName() == null ? null : processModel.getName().toString());
        model.put("appId", processModel.getAppId());
        model.put("entityId", start != null && start.getString("formId") != null ? start.getString("formId") : processModel.getEntityId());
        model.put("businessId", processModel.getBusinessId());
        model.put("orgId", processModel.getOrgId());
        model.put("data", data);
        return model.getLong("id");
    }

    /** The model as the next definition version; a node with a blank name is a validation item and nothing is published. */
    public static ProcPublishResult publishProcess(Long modelId, Map<String, Object> config) {
        JSONObject model = model(modelId);
        JSONObject data = JSON.parseObject(text(model.get("data")));
        ProcPublishResult result = new ProcPublishResult();
        for (JSONObject node : nodes(data)) {
            if (StringUtils.isBlank(node.getString("name"))) {
                ValidateResultItem item = new ValidateResultItem();
                item.setNodeId(node.getString("id"));
                item.setNodeName(node.getString("name"));
                item.setProperty("name");
                item.setMessage("节点名称不能为空");
                result.getValidateResult().add(item);
            }
        }
        result.setSuccess(result.getValidateResult().isEmpty());
        if (result.isSuccess()) {
            JSONObject latest = latestDefinition(modelId);
            JSONObject definition = new JSONObject();
            definition.put("id", State.nextId());
            definition.put("modelId", model.getLong("id"));
            definition.put("version", latest == null ? 1 : latest.getIntValue("version") + 1);
            definition.put("entityId", model.getString("entityId"));
            definition.put("data", data);
            State.list("definitions").add(definition);
        }
        return result;
    }

    /** The latest definition takes the model's current content as its default scheme. */
    public static void updateLatestProcessDefaultScheme(Long modelId) {
        JSONObject latest = latestDefinition(modelId);
        if (latest == null) {
            throw new KDBizException("流程尚未发布：" + modelId);
        }
        latest.put("data", JSON.parseObject(text(model(modelId).get("data"))));
    }

    /** Starts an instance of the model's latest definition on the record. */
    public static void tryTriggerProcess(Long modelId, String pkId, String operation) {
        JSONObject latest = latestDefinition(modelId);
        if (latest == null) {
            throw new KDBizException("流程尚未发布：" + modelId);
        }
        if (State.record(State.form(latest.getString("entityId")), pkId) == null) {
            throw new KDBizException("数据不存在：" + pkId);
        }
        JSONObject instance = new JSONObject();
        instance.put("id", State.nextId());
        instance.put("definitionId", latest.getLong("id"));
        instance.put("modelId", modelId);
        instance.put("entityId", latest.getString("entityId"));
        instance.put("businessKey", pkId);
        instance.put("operation", operation);
        instance.put("state", "running");
        State.list("instances").add(instance);
    }

    /** NodeName: one macro per node; ExecuteResult: one per node with out params, its items those params. */
    public static List<NodeMacro> getNodeMacros(String modelJson, String macroType) {
        List<NodeMacro> macros = new ArrayList<>();
        for (JSONObject node : nodes(JSON.parseObject(modelJson))) {
            NodeMacro macro = new NodeMacro();
            macro.setNodeId(node.getString("id"));
            JSONArray outParams = node.getJSONArray("outParams");
            if ("NodeName".equals(macroType)) {
                macro.setNumber(node.getString("id") + ".NodeName");
                macro.getItems().add(macroItem("NodeName", "节点名称", "text"));
                macros.add(macro);
            } else if ("ExecuteResult".equals(macroType) && outParams != null && !outParams.isEmpty()) {
                String formId = node.getString("formId");
                macro.setNumber(String.format("%s.%sExecuteResult", node.getString("id"), formId == null ? "" : formId + "_"));
                outParams.forEach(o -> {
                    JSONObject param = (JSONObject) o;
                    macro.getItems().add(macroItem(param.getString("number"), param.getString("name"), param.getString("type")));
                });
                macros.add(macro);
            }
        }
        return macros;
    }

    public static List<NodeMacro> getNodeMacros(Long modelId, String macroType) {
        return getNodeMacros(text(model(modelId).get("data")), macroType);
    }

    public static ProcessDefinitionInfo getProcessDefinitionInfoById(Long procDefId) {
        JSONObject definition = State.find("definitions", "id", procDefId);
        if (definition == null) {
            throw new KDBizException("流程定义不存在：" + procDefId);
        }
        return definitionInfo(definition);
    }

    public static ProcessDefinitionInfo getProcessDefinitionInfoByProcInstId(Long procInstId) {
        JSONObject instance = State.find("instances", "id", procInstId);
        if (instance == null) {
            throw new KDBizException("流程实例不存在：" + procInstId);
        }
        return getProcessDefinitionInfoById(instance.getLong("definitionId"));
    }

    /** The definitions of the form (id or number), of the start node's fire type when one is given. */
    public static List<ProcessDefinitionInfo> getProcessDefinitionsByTriggerMode(String entityNumber,
            String triggerMode) {
        JSONObject form = State.form(entityNumber);
        return State.all("definitions", "entityId", form == null ? entityNumber : form.getString("id")).stream()
                .filter(d -> triggerMode == null || nodes(JSON.parseObject(text(d.get("data")))).stream()
                        .anyMatch(n -> "start".equals(n.getString("type")) && triggerMode.equals(n.getString("fireType"))))
                .map(NoCodeWorkflowServiceHelper::definitionInfo).collect(Collectors.toList());
    }

    /** The id of the open task ("state" todo) of this instance's activity that the user handles; 0 when none. */
    public static Long getTaskIdByProcessInstanceIdAndActivityIdAndUserId(Long procInstId, String activityId,
            Long userId) {
        return State.all("tasks", "procInstId", procInstId).stream()
                .filter(t -> activityId.equalsIgnoreCase(t.getString("activityId"))
                        && String.valueOf(userId).equals(t.getString("userId")) && "todo".equals(t.getString("state")))
                .map(t -> t.getLong("id")).findFirst().orElse(0L);
    }

    private static JSONObject model(Long modelId) {
        JSONObject model = State.find("processModels", "id", modelId);
        if (model == null) {
            throw new KDBizException("流程模型不存在：" + modelId);
        }
        return model;
    }

    private static JSONObject latestDefinition(Long modelId) {
        return State.all("definitions", "modelId", modelId).stream()
                .max(Comparator.comparingInt(d -> d.getIntValue("version"))).orElse(null);
    }

    private static ProcessDefinitionInfo definitionInfo(JSONObject definition) {
        ProcessDefinitionInfo info = new ProcessDefinitionInfo();
        info.setId(definition.getLong("id"));
        info.setModelId(definition.getLong("modelId"));
        info.setEntityId(definition.getString("entityId"));
        info.setData(text(definition.get("data")));
        return info;
    }

    private static List<JSONObject> nodes(JSONObject data) {
        JSONArray nodes = data == null ? null : data.getJSONArray("nodes");
        return nodes == null ? new ArrayList<>() : nodes.stream().map(n -> (JSONObject) n).collect(Collectors.toList());
    }

    private static MacroItem macroItem(String number, String name, String dataType) {
        MacroItem item = new MacroItem();
        item.setNumber(number);
        item.setName(name);
        item.setDataType(dataType);
        return item;
    }

    // A model's or definition's data is kept in the state as JSON; the engine hands it out as text.
    private static String text(Object data) {
        return data == null || data instanceof String ? (String) data : SerializationUtils.toJsonString(data);
    }
}
