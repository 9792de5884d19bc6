/*
 * Converts a workflow "new bill" node between its stored form, its display copy and the auto
 * micro-service call that creates the bill. For display, the target form id and literal
 * reference-bill values are replaced with captions. For saving, each setting item becomes one
 * group of input parameters (model form, business key, target form, trigger process, assigned
 * field, expression). Each assigned field that resolves on the target form's main entity becomes
 * an output parameter, with an extra id output for reference-bill fields and a primary-key output
 * added last. Field lookups all go through getAssignmentModelFieldInfo, which needs both an
 * assignment and a form id on the node.
 */
package kd.bos.nocode.wf.designer.convert.node;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaHelper;
import kd.bos.nocode.ext.metadata.wf.info.NewSettingItem;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeNewBill;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.AssignmentInfo;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.AutoService;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.InParam;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.InParams;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.OutParam;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.wf.designer.helper.ExpressDesignMetaHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

public class WfModelNewBillConvert extends WfModelAutoMicroServiceConvert<NoCodeWfNodeNewBill> {

    public WfModelNewBillConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        super(ctx, ncMetaData);
    }

    @Override
    protected NoCodeWfNodeNewBill convertTo_CreateNode() {
        return new NoCodeWfNodeNewBill();
    }

    /**
     * Builds the display copy. The target form id is replaced by its caption, and the trigger
     * process is shown only when a form is chosen. Each setting item is copied with its assignment
     * replaced by the field's display name. The method always returns true.
     */
    @Override
    protected boolean convertTo_disp(NoCodeWfNodeNewBill node, NoCodeWfNodeNewBill disp) {
        disp.setDocumentation(node.getDocumentation());
        String formId = node.getFormId();
        if (StringUtils.isNotBlank(formId)) {
            String formCaption = NcEntityTypeUtil.getFormCaption(formId);
            disp.setFormId(formCaption);
            if(StringUtils.isNotBlank(node.getTriggerProcess())){
                disp.setTriggerProcess(node.getTriggerProcessDisp(formId));
            }
        }
        List<NewSettingItem> setting = node.getSetting();
        if (setting != null && !setting.isEmpty()) {
            List<NewSettingItem> dispSetting = new ArrayList<>(setting.size());
            for (NewSettingItem newSettingItem : setting) {
                NewSettingItem item = new NewSettingItem();
                String expression = newSettingItem.getExpression();
                AssignmentInfo assignmentInfo = getAssignmentModelFieldInfo(node, newSettingItem);
                if(assignmentInfo != null){
                    item.setAssignment(assignmentInfo.getName());
                    // A literal value held by a reference-bill field is turned into the referenced
                    // bill's caption, but only when ExpressDesignMetaHelper reports that the
                    // expression needs no parsing. Parsed expressions and values of other field
                    // types are shown as they stand.
                    if(isRefBill(assignmentInfo.getType()) && StringUtils.isNotBlank(expression) && !ExpressDesignMetaHelper.isNeedCallExpressParse(expression)){
                        if(assignmentInfo.getOption().containsKey("billEntityId")){
                            String billEntityId = (String)assignmentInfo.getOption().get("billEntityId");
                            String dispPropName = (String) assignmentInfo.getOption().get("displayProp");
                            //单据的显示属性的一级属性名称
                            if(StringUtils.isNotBlank(dispPropName)){
                                // Only the first comma-separated property name is used, e.g.
                                // "name,number" gives "name".
                                dispPropName = dispPropName.split(",")[0];
                            }
                            expression = NcEntityTypeUtil.getBillCaption(billEntityId,expression,dispPropName);
                        }
                    }
                }
                // When the field does not resolve, the display item has no assignment, but the raw
                // expression is still copied.
                item.setExpression(expression);
                dispSetting.add(item);
            }
            disp.setSetting(dispSetting);
        }
        return true;
    }

    @Override
    protected boolean isNeedPublishNewVersion(NoCodeWfNodeNewBill node, NoCodeWfNodeNewBill oldNode) {
        if (oldNode == null || node == null) {
            return true;
        }
        if (!StringUtils.equals(node.getFormId(), oldNode.getFormId())) {
            return true;
        }
        String newSetting = SerializationUtils.toJsonString(node.getSetting());
        String oldSetting = SerializationUtils.toJsonString(oldNode.getSetting());
        if(!StringUtils.equals(newSetting, oldSetting)){
            return true;
        }
        return false;
    }

    @Override
    protected void genAutoService(NoCodeWfNodeNewBill node, NoCodeWfNodeNewBill oldNode) {
        super.genAutoService(node, oldNode);
        AutoService autoService = node.getAutoService();
        // Replaces whatever method name the base class set, so the generated service call targets
        // newBill.
        autoService.setMethodName("newBill");
    }

    /**
     * Appends to the node's existing input list, one group per setting item, so a node with no
     * settings adds nothing. Each group holds six parameters in a fixed order, e.g. two setting
     * items give two groups of six parameters.
     */
    @Override
    protected void genInParams(NoCodeWfNodeNewBill node, NoCodeWfNodeNewBill oldNode) {
        List<InParams> result = node.getInParams();
        String modelFormId = this.getModelFormId();
        String refNodeFormId = node.getFormId();
        List<NewSettingItem> setting = node.getSetting();
        if (setting != null && !setting.isEmpty()) {
            for (NewSettingItem newSettingItem : setting) {
                InParams inParams = new InParams();
                List<InParam> params = new ArrayList<>(10);
                InParam businessFormIdInParam = new InParam();
                businessFormIdInParam.setNumber("businessFormId");
                businessFormIdInParam.setValue(modelFormId);
                params.add(businessFormIdInParam);
                InParam businessKeyParam = new InParam();
                businessKeyParam.setNumber("businessKey");
                // The value is the literal placeholder "${execution.businessKey}", not a key
                // resolved here.
                businessKeyParam.setValue(String.format("${execution.%s}", "businessKey"));
                params.add(businessKeyParam);
                InParam refFormIdInParam = new InParam();
                refFormIdInParam.setNumber("refFormId");
                refFormIdInParam.setValue(refNodeFormId);
                params.add(refFormIdInParam);
                InParam triggerProcess = new InParam();
                triggerProcess.setNumber("triggerProcess");
                triggerProcess.setValue(node.getTriggerProcess());
                params.add(triggerProcess);
                String expression = newSettingItem.getExpression();
                // If the field does not resolve, this parameter is still added with no number or
                // value, keeping six slots per group. The expression then skips prepareExpression
                // and is passed unchanged.
                InParam assignmentParam = new InParam();
                AssignmentInfo assignmentInfo = getAssignmentModelFieldInfo(node, newSettingItem);
                if(assignmentInfo != null){
                    assignmentParam.setNumber(assignmentInfo.getNumber());
                    assignmentParam.setValue(assignmentInfo.getValue());
                    expression = prepareExpression(expression, assignmentInfo.getType());
                }
                params.add(assignmentParam);
                InParam expressionInParam = new InParam();
                expressionInParam.setNumber("expression");
                expressionInParam.setValue(expression);
                params.add(expressionInParam);
                inParams.setParams(params);
                result.add(inParams);
            }
        }
    }

    @Override
    protected void genOutParams(NoCodeWfNodeNewBill node, NoCodeWfNodeNewBill oldNode) {
        List<OutParam> outParams = node.getOutParams();
        List<NewSettingItem> setting = node.getSetting();
        if (StringUtils.isNotBlank(node.getFormId())) {
            // 只有选择了表单时才生成输出参数
            if (setting != null && !setting.isEmpty()) {
                for (NewSettingItem newSettingItem : setting) {
                    // Items whose assignment is blank or not found on the target form give null
                    // and are skipped.
                    OutParam outParam = setupUpdateModelOutParam(node, newSettingItem);
                    if(outParam != null){
                        outParams.add(outParam);
                        if(isRefBill(outParam.getType())){
                            // 关联字段多生成一个引用id的输出参数给后续节点使用。
                            outParams.add(createRefBillIdOutParam(outParam));
                        }
                    }
                }
            }
            // Added even when there are no settings, as long as a form is chosen.
            this.addPkIdOutParam(outParams, node.getFormId());
        }
    }

    @Override
    protected boolean needFixupOutParams(NoCodeWfNodeNewBill node) {
        return true;
    }

    /**
     * The model form is the start node's form, passed to the service as businessFormId.
     */
    private String getModelFormId(){
        NoCodeWfNodeStart startNode = NoCodeWfMetaHelper.getStartNode(ncMetaData);
        return startNode.getFormId();
    }

    /**
     * 解析新增单据赋值配置的输出参数
     * @return 输出参数
     */
    protected OutParam setupUpdateModelOutParam(NoCodeWfNodeNewBill node, NewSettingItem newSettingItem) {
        String assignment = newSettingItem.getAssignment();
        if(StringUtils.isBlank(assignment)){
            return null;
        }
        AssignmentInfo assignmentInfo = getAssignmentModelFieldInfo(node, newSettingItem);
        if(assignmentInfo == null){
            return null;
        }
        OutParam outParam = new OutParam();
        outParam.setNumber(assignmentInfo.getNumber());
        outParam.setName(assignmentInfo.getName());
        outParam.setType(assignmentInfo.getType());
        outParam.setOption(assignmentInfo.getOption());
        return outParam;
    }

    /**
     * 获取赋值字段信息
     */
    private AssignmentInfo getAssignmentModelFieldInfo(NoCodeWfNodeNewBill node, NewSettingItem newSettingItem){
        String assignment = newSettingItem.getAssignment();
        if(StringUtils.isBlank(assignment) || StringUtils.isBlank(node.getFormId())){
            return null;
        }
        AssignmentInfo info = new AssignmentInfo();
        info.setFieldId(assignment);
        info.setNumber(assignment);
        info.setValue(assignment);
        String formId = node.getFormId();
        info.setFormId(formId);
        BillEntityType dt = NcEntityTypeUtil.getMainEntityType(formId);
        if (dt != null) {
            IDataEntityProperty assignmentProperty = dt.findProperty(assignment);
            if(assignmentProperty != null){
                info.setName(assignmentProperty.getDisplayName() != null ? assignmentProperty.getDisplayName().toString() : assignmentProperty.getName());
                info.setType(NcEntityTypeUtil.getDataType(assignmentProperty));
                info.setOption(NcEntityTypeUtil.defaultOptionCustom(assignmentProperty));
                return info;
            }
        }
        return null;
    }
}
