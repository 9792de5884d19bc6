/*
 * Looks up and builds workflow macro variable expressions for the no-code designer. Variables
 * arrive as a JSON object keyed by node id, each holding an array of objects with title, type and
 * value, and optionally option and billEntityId. findVariable walks the model up to a given node
 * to find a variable by value, and getFormIdFromRefbillVariable builds on it to learn which form a
 * reference variable points to. getVarOfNodeFormPkId and getNodeNameVar produce expressions for a
 * node's form key and name, calling the workflow service when local data lacks them.
 * getNodeNameVar also caches the service result in the context.
 */
package kd.bos.nocode.wf.designer.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.NameVersionEntryProp;
import kd.bos.mservice.svc.attach.IAttachmentProp;
import kd.bos.mservice.svc.picture.IPictureProp;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaHelper;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.nodes.IHasFormId;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.property.INoCodeGraphicDisplayProp;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.property.INoCodeRichTextProp;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.utils.ShowColumnInfo;
import kd.bos.servicehelper.workflow.NoCodeWorkflowServiceHelper;
import kd.bos.workflow.api.model.MacroItem;
import kd.bos.workflow.api.model.NodeMacro;

public class VariableHelper {

    /**
     * Throwing here stops instantiation even through reflection; every member is static.
     */
    private VariableHelper() {
        //util
        throw new IllegalStateException("VariableHelper class");
    }

    /**
     *
     * @param nodeId 已设置的参数所在的节点id
     * @param varValue 要查找的宏变量值
     * @param variables 所有节点暴露出来的全部宏变量
     * @param noCodeWfMetaData 当前流程模型
     * @return 变量
     */
    public static JSONObject findVariable(String nodeId, String varValue, JSONObject variables, NoCodeWfMetaData noCodeWfMetaData, WfDesignerCtx ctx) {
        // Nodes are searched in the order WfModelIteratorHelper yields them, and the search stops
        // after checking the node with nodeId. That node's variables and those of nodes yielded
        // before it can match, and if nodeId is never met the whole model is searched. The process
        // name is answered by a fixed variable without any search.
        if(variables == null || variables.isEmpty() || StringUtils.isBlank(nodeId) || StringUtils.isBlank(varValue)) return null;

        if ("${proc.procName}".equalsIgnoreCase(varValue)) {
            return getProcNameVariable();
        }

        Iterator<NoCodeWfGraphCell> iterator = WfModelIteratorHelper.getIterator(noCodeWfMetaData,ctx);
        while (iterator.hasNext()) {
            NoCodeWfGraphCell next = iterator.next();
            JSONObject varFromNode = findVarFromNode(next, varValue, variables);
            // 找到即返回
            if(varFromNode != null) return varFromNode;
            // 找到当前节点即终止
            if(nodeId.equalsIgnoreCase(next.getId())) break;
        }

        return null;
    }

    /**
     * @desciption 获取流程名称宏变量
     */
    private static JSONObject getProcNameVariable() {
        // Built fresh on every call, so callers may change the returned object.
        JSONObject procNameVar = new JSONObject();
        procNameVar.put("title", "[文本]流程名称");
        procNameVar.put("type", "text");
        procNameVar.put("value", "${proc.procName}");
        return procNameVar;
    }

    /**
     * Returns the first variable of the cell whose value equals varValue ignoring case, or null
     * when the cell has no variables or no match.
     */
    private static JSONObject findVarFromNode(NoCodeWfGraphCell cell, String varValue, JSONObject variables) {
        JSONArray vars = (JSONArray) variables.get(cell.getId());
        if (vars != null && !vars.isEmpty()) {

            for (Object var : vars) {
                JSONObject v = (JSONObject)var;
                String value = (String) v.get("value");
                if (varValue.equalsIgnoreCase(value)) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * This getter and the two below return null for a null or empty variable, and otherwise cast
     * the entry to String.
     */
    public static String getVarTitle(JSONObject variable) {
        if(variable == null || variable.isEmpty()) return null;

        return (String)variable.get("title");
    }

    public static String getVarValue(JSONObject variable) {
        if(variable == null || variable.isEmpty()) return null;

        return (String)variable.get("value");
    }
    public static String getVarType(JSONObject variable) {
        if(variable == null || variable.isEmpty()) return null;

        return (String)variable.get("type");
    }

    /**
     * @description 根据引用单据类型的宏变量取对应的表单标识
     */
    public static String getFormIdFromRefbillVariable(String nodeId, String varValue, JSONObject variables, NoCodeWfMetaData noCodeWfMetaData, WfDesignerCtx ctx) {
        // 依次判断宏变量来源，找到目标formId即返回
        // 1. 宏变量本身带有billEntityId
        JSONObject variable = VariableHelper.findVariable(nodeId, varValue, variables, noCodeWfMetaData, ctx);
        // Once a variable is found, its billEntityId is returned, or option.billEntityId when the
        // top-level one is blank. This happens even if the result is null, and the other two
        // sources are then not tried.
        if (variable != null && !variable.isEmpty()) {
            String entityId = (String) variable.get("billEntityId");
            if (StringUtils.isBlank(entityId) && variable.get("option") != null) {
                Map option = (Map) variable.get("option");
                entityId = (String)option.get("billEntityId");
            }
            return entityId;
        }

         // 2. 开始节点表单上的引用单据字段
        Matcher mModel = WfConsts.varModelPattern.matcher(varValue);
        while (mModel.find()) {
            String modelVar = mModel.group();
            // Extracts the field id from a model expression, e.g. ${model.customer} gives
            // customer. The first reference-bill field on the start node's form wins, other fields
            // are skipped, and a missing form type ends with null.
            String fieldId = modelVar.replaceAll("\\$\\{model\\.(.+?)\\}", "$1");
            NoCodeWfNodeStart startNode = NoCodeWfMetaHelper.getStartNode(noCodeWfMetaData);
            BillEntityType dt = NcEntityTypeUtil.getMainEntityType(startNode.getFormId());
            if (dt == null) return null;
            IDataEntityProperty refBillProp = dt.findProperty(fieldId);
            if (refBillProp instanceof INoCodeRefBillProp) {
                return ((INoCodeRefBillProp) refBillProp).getBillEntityId();
            }
        }

        // 3. 节点执行结果中的引用单据字段，取该节点目标表单上的字段
        Matcher matcher = WfConsts.VAR_PROC_PATTERN_OF_EXECUTERESULT.matcher(varValue);
        // matches requires the whole value to fit the execute-result pattern. Group 1 is read as
        // the node id and group 2 as a field on that node's target form.
        if (matcher.matches()) {
            String refNodeId = matcher.group(1);
            String refModelField = matcher.group(2);
            Optional<NoCodeWfNode> first = noCodeWfMetaData.getNodes().stream().filter(n -> n.getId().equalsIgnoreCase(refNodeId)).findFirst();
            if (!first.isPresent()) {
                return null;
            }
            NoCodeWfNode noCodeWfNode = first.get();
            // Only nodes carrying a non-blank target form can resolve the field; any other node
            // falls through to null.
            if (noCodeWfNode instanceof IHasFormId && StringUtils.isNotBlank(((IHasFormId) noCodeWfNode).getTargetFormId())) {
                String formId = ((IHasFormId) noCodeWfNode).getTargetFormId();
                BillEntityType dt = NcEntityTypeUtil.getMainEntityType(formId);
                if (dt == null) return null;

                IDataEntityProperty refBillProp = dt.findProperty(refModelField);
                if (refBillProp instanceof INoCodeRefBillProp) {
                    return ((INoCodeRefBillProp) refBillProp).getBillEntityId();
                }
            }
        }
        // 其他返回空
        return null;
    }

    public static JSONObject getOutParamPkIdVariable(String nodeId, JSONObject variables) {
        // Returns the first variable of the node whose type is pk, ignoring case, and whose option
        // is absent or does not hold visible as Boolean.FALSE.
        if(variables == null || variables.isEmpty() || StringUtils.isBlank(nodeId)) return null;
        JSONArray vars = (JSONArray)variables.get(nodeId);
        if(vars != null && !vars.isEmpty()) {
            for (Object var : vars) {
                JSONObject v = (JSONObject)var;
                String type = (String)v.get("type");
                if("pk".equalsIgnoreCase(type) && (v.get("option") == null || ((Map)v.get("option")).get("visible") != Boolean.FALSE)) {
                    return v;
                }
            }
        }
        return null;
    }

    public static String getVarOfNodeFormPkId(String refNodeId, NoCodeWfMetaData ncMetaData, JSONObject variables) {
        // Only nodes implementing IHasFormId give a result. The start node maps to
        // ${execution.businessKey}. Other nodes first try a visible pk variable from the context,
        // then the first pk item not named visible among the node's ExecuteResult macros,
        // formatted as ${proc.<macro number>.<item number>}; e.g. macro n1 with item id gives
        // ${proc.n1.id}.
        if(StringUtils.isBlank(refNodeId) || ncMetaData == null || variables.isEmpty()) return null;
        Optional<NoCodeWfNode> firstNode = ncMetaData.getNodes().stream().filter(n -> refNodeId.equalsIgnoreCase(n.getId())).findFirst();
        if (firstNode.isPresent() && firstNode.get() instanceof IHasFormId) {
            NoCodeWfNode refNode = firstNode.get();
            if (refNode instanceof NoCodeWfNodeStart) {
                return String.format("${execution.%s}", "businessKey");
            }

            // 取节点输出的pk类型宏变量
            JSONObject outParamPkIdVar = getOutParamPkIdVariable(refNode.getId(), variables);
            if(outParamPkIdVar != null && !outParamPkIdVar.isEmpty()) {
                return (String) outParamPkIdVar.get("value");
            }
            // 从节点执行结果宏变量中查找pk类型项
            List<NodeMacro> macros =  NoCodeWorkflowServiceHelper.getNodeMacros(NoCodeWfMetaHelper.serializeToString(ncMetaData), "ExecuteResult");
            Optional<NodeMacro> firstMacro = macros.stream().filter(m -> refNode.getId().equalsIgnoreCase(m.getNodeId())).findFirst();
            if (firstMacro.isPresent()) {
                NodeMacro macro = firstMacro.get();

                Optional<MacroItem> firstMacroItem = macro.getItems().stream().filter(i -> "pk".equalsIgnoreCase(i.getDataType())
                        && !"visible".equalsIgnoreCase(i.getName())).findFirst();
                if(firstMacroItem.isPresent()) {
                    MacroItem macroItem = firstMacroItem.get();
                    return String.format("${proc.%s.%s}", macro.getNumber(), macroItem.getNumber());
                }
            }

        }
        return null;
    }


    /**
     * 获取流程图中的本节点名称的宏变量
     * @param nodeId 节点Id
     * @param ctx 设计器上下文，缓存节点名称宏变量
     * @param ncMetaData 模型信息
     * @return 节点名称宏变量
     */
    public static String getNodeNameVar(String nodeId, WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData){

        // On a cache miss the model is serialised and the context's node-name macros are replaced
        // with the full fresh list. If the node is still absent after that, null is returned.
        String nodeNameNumber = getNodeNameVarFromCtx(nodeId, ctx);
        if (StringUtils.isNotBlank(nodeNameNumber)) {
            return nodeNameNumber;
        }

        // 上下文中未找到时实时解析模型获取节点名称宏变量
        String modelJson = NoCodeWfMetaHelper.serializeToString(ncMetaData);
        ctx.setNodeNameMacros(NoCodeWorkflowServiceHelper.getNodeMacros(modelJson, "NodeName"));

        return getNodeNameVarFromCtx(nodeId, ctx);
    }

    private static String getNodeNameVarFromCtx(String nodeId, WfDesignerCtx ctx) {
        // Takes the first macro whose node id equals nodeId ignoring case; its number is the
        // variable name.
        return ctx.getNodeNameMacros().stream().filter(m -> nodeId.equalsIgnoreCase(m.getNodeId())).map(NodeMacro::getNumber).findFirst().orElse(null);
    }

    public static List<ShowColumnInfo> getShowColumnsIncludePk(String formId)  {
        // The filter keeps a property by returning true, so every property that defaultIgnoreProp
        // flags is left out of the columns.
        return NcEntityTypeUtil.getShowColumnsIncludePk(formId, property -> {
            if (defaultIgnoreProp(property)) {
                return false;
            }
            return true;
        });
    }

    /**
     * Returns true for geo points, rich text, name-version entries, graphic displays, attachments,
     * pictures and any field whose parent is an entry.
     */
    private static boolean defaultIgnoreProp(IDataEntityProperty fieldProp) {
        // 过滤掉非叶子节点/非一级节点字段/以及无法做查询条件字段
        return fieldProp instanceof GeoPointProp || fieldProp.getParent() instanceof EntryType || fieldProp instanceof INoCodeRichTextProp
                || fieldProp instanceof NameVersionEntryProp || fieldProp instanceof INoCodeGraphicDisplayProp
                || fieldProp instanceof IAttachmentProp || fieldProp instanceof IPictureProp;
    }
}
