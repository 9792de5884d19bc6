/*
 * Converts a query-data node, which works in one of two modes. The byfilter mode queries a chosen
 * form with a filter, order and top count; any other mode queries through a reference-bill field
 * and is treated as byrela. The mode selects the service method name, the input parameters, and
 * which form's show columns become outputs. The reference form id resolved in onBeforeSave is
 * stored on the node and reused by genOutParams, which resolves it itself when it is missing. Once
 * a form or field is chosen, the output list ends with a QueryResult combo parameter.
 */
package kd.bos.nocode.wf.designer.convert.node;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeQueryData;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.AutoService;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.InParam;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.InParams;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.OutParam;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.utils.ShowColumnInfo;
import kd.bos.nocode.wf.designer.helper.VariableHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

public class WfModelQueryDataConvert extends WfModelAutoMicroServiceConvert<NoCodeWfNodeQueryData> {
    public WfModelQueryDataConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        super(ctx, ncMetaData);
    }

    @Override
    protected boolean needFixupOutParams(NoCodeWfNodeQueryData node) {
        return true;
    }

    @Override
    protected NoCodeWfNodeQueryData convertTo_CreateNode() {
        return new NoCodeWfNodeQueryData();
    }

    @Override
    protected boolean convertTo_disp(NoCodeWfNodeQueryData node, NoCodeWfNodeQueryData disp) {
        if(node.getQueryModel() == WfConsts.QueryModeEnum.byfilter){
            if (StringUtils.isNotBlank(node.getFormId())) {
                String formCaption = NcEntityTypeUtil.getFormCaption(node.getFormId());
                disp.setFormId(formCaption);
            }
        }else{
            String relaFormId = VariableHelper.getFormIdFromRefbillVariable(node.getId(), node.getRefbillField(), ctx.getVariables(), ncMetaData, ctx);
            if(StringUtils.isNotBlank(relaFormId)){
                String formCaption = NcEntityTypeUtil.getFormCaption(relaFormId);
                disp.setRefbillField(formCaption);
            }
            disp.setQueryModel(WfConsts.QueryModeEnum.byrela);
        }

        return true;
    }

    @Override
    protected boolean isNeedPublishNewVersion(NoCodeWfNodeQueryData node, NoCodeWfNodeQueryData oldNode) {
        if(oldNode == null || node == null){
            return true;
        }

        // A mode change always forces a new version. Within byfilter, the form id, the
        // JSON-serialized filter, the order by and the top number are compared. Otherwise only the
        // reference field is compared, so fields that belong to the other mode are ignored.
        if(node.getQueryModel() != oldNode.getQueryModel()){
            return true;
        }
        if(node.getQueryModel() == WfConsts.QueryModeEnum.byfilter){
            if (!StringUtils.equals(node.getFormId(), oldNode.getFormId())) {
                return true;
            }
            String newFilter = SerializationUtils.toJsonString(node.getFilter());
            String oldFilter = SerializationUtils.toJsonString(oldNode.getFilter());
            if(!StringUtils.equals(newFilter, oldFilter)){
                return true;
            }
            if (!StringUtils.equals(node.getOrderby(), oldNode.getOrderby())
                    || !StringUtils.equals(node.getTopNumber(), oldNode.getTopNumber())) {
                return true;
            }
        }else{
            if(!StringUtils.equals(node.getRefbillField(), oldNode.getRefbillField())){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBeforeSave(NoCodeWfNodeQueryData node, NoCodeWfNodeQueryData oldNode){
        // Stores the reference form id on the node before the base save logic runs. A blank
        // reference field leaves any earlier stored id untouched.
        if(StringUtils.isNotBlank(node.getRefbillField())){
            String relaFormId = VariableHelper.getFormIdFromRefbillVariable(node.getId(), node.getRefbillField(), ctx.getVariables(), ncMetaData, ctx);
            node.setRefBillFormId(relaFormId);
        }
        super.onBeforeSave(node, oldNode);
    }

    @Override
    protected void genAutoService(NoCodeWfNodeQueryData node, NoCodeWfNodeQueryData oldNode) {
        super.genAutoService(node, oldNode);
        AutoService autoService = node.getAutoService();
        if(node.getQueryModel() == WfConsts.QueryModeEnum.byfilter){
            autoService.setMethodName("queryByFilter");
        }else{
            autoService.setMethodName("queryByRela");
        }
    }

    @Override
    protected void genInParams(NoCodeWfNodeQueryData node, NoCodeWfNodeQueryData oldNode) {
        List<InParams> result = node.getInParams();
        InParams inParams = new InParams();
        List<InParam> params = new ArrayList<>(10);

        InParam entityNumberParam = new InParam();
        entityNumberParam.setNumber("entityNumber");
        entityNumberParam.setValue(String.format("${execution.%s}", "entityNumber"));
        params.add(entityNumberParam);

        InParam businessKeyParam = new InParam();
        businessKeyParam.setNumber("businessKey");
        businessKeyParam.setValue(String.format("${execution.%s}", "businessKey"));
        params.add(businessKeyParam);

        if(node.getQueryModel() == WfConsts.QueryModeEnum.byfilter){
            InParam formIdInParam = new InParam();
            formIdInParam.setNumber("formId");
            formIdInParam.setValue(node.getFormId());
            params.add(formIdInParam);

            InParam filterInParam = new InParam();
            filterInParam.setNumber("filter");
            filterInParam.setValue(node.getFilter());
            params.add(filterInParam);

            InParam orderbyInParam = new InParam();
            orderbyInParam.setNumber("orderby");
            orderbyInParam.setValue(node.getOrderby());
            params.add(orderbyInParam);

            InParam topNumberInParam = new InParam();
            topNumberInParam.setNumber("topNumber");
            // The top number defaults to 1 when blank, and "20" gives 20. A non-numeric value
            // makes Integer.parseInt throw NumberFormatException.
            int topNumber = 1;
            if(StringUtils.isNotBlank(node.getTopNumber())){
                topNumber = Integer.parseInt(node.getTopNumber());
            }
            topNumberInParam.setValue(topNumber);
            params.add(topNumberInParam);

            InParam fetchTypeInParam = new InParam();
            fetchTypeInParam.setNumber("fetchType");
            fetchTypeInParam.setValue(WfConsts.QueryDataFetchType.DYNAMIC.getCode());
            params.add(fetchTypeInParam);
        }else{
            InParam refbillFieldInParam = new InParam();
            refbillFieldInParam.setNumber("refbillField");
            String refbillField = node.getRefbillField();
            // For an execution-result variable, "_id" is inserted before the closing brace so that
            // the id output is passed, e.g. "${proc.node1}" becomes "${proc.node1_id}".
            if(WfConsts.VAR_PROC_PATTERN_OF_EXECUTERESULT.matcher(refbillField).matches()){
                //执行结果变量需要加上后缀 _id
                refbillField = refbillField.replaceAll("(\\$\\{proc\\..+?)(\\})", "$1_id$2");
            }
            refbillFieldInParam.setValue(refbillField);

            params.add(refbillFieldInParam);

            // The related form comes from getTargetFormId, not from the reference form id stored
            // in onBeforeSave.
            String relaFormId = node.getTargetFormId();
            InParam relaFormIdInParam = new InParam();
            relaFormIdInParam.setNumber("relaFormId");
            relaFormIdInParam.setValue(relaFormId);
            params.add(relaFormIdInParam);
        }

        inParams.setParams(params);
        result.add(inParams);
    }

    @Override
    protected void genOutParams(NoCodeWfNodeQueryData node, NoCodeWfNodeQueryData oldNode) {
        List<OutParam> outParams = node.getOutParams();
        if(node.getQueryModel() == WfConsts.QueryModeEnum.byfilter){
            String formId = node.getFormId();
            if (StringUtils.isBlank(formId)) {
                // 只有选择了表单标识时才生成输出参数
                return;
            }
            if (NcEntityTypeUtil.isFormExist(formId)) {
                List<ShowColumnInfo> showColumns = VariableHelper.getShowColumnsIncludePk(formId);
                if (showColumns != null && !showColumns.isEmpty()) {
                    for (ShowColumnInfo showColumn : showColumns) {
                        OutParam outParam = new OutParam();
                        outParam.setName(showColumn.getCaption());
                        outParam.setType(showColumn.getType());
                        outParam.setNumber(showColumn.getId());
                        outParam.setOption(showColumn.getOption());
                        outParams.add(outParam);

                        if (isRefBill(outParam.getType())) {
                            //关联字段多生成一个引用id的输出参数给后续节点使用。
                            outParams.add(createRefBillIdOutParam(outParam));
                        }
                    }
                }
            }
        }else{
            String refbillField = node.getRefbillField();
            if (StringUtils.isBlank(refbillField)) {
                // 只有选择了form变量时才生成输出参数
                return;
            }
            // Reuses the id stored by onBeforeSave. Otherwise it resolves the id and stores it, so
            // later calls skip the lookup.
            String relaFormId = node.getRefBillFormId();
            if(StringUtils.isBlank(relaFormId)){
                relaFormId = VariableHelper.getFormIdFromRefbillVariable(node.getId(), node.getRefbillField(), ctx.getVariables(), ncMetaData, ctx);
                node.setRefBillFormId(relaFormId);
            }
            if (NcEntityTypeUtil.isFormExist(relaFormId)) {
                List<ShowColumnInfo> showColumns = VariableHelper.getShowColumnsIncludePk(relaFormId);
                if (showColumns != null && !showColumns.isEmpty()) {
                    for (ShowColumnInfo showColumn : showColumns) {
                        OutParam outParam = new OutParam();
                        outParam.setName(showColumn.getCaption());
                        outParam.setType(showColumn.getType());
                        outParam.setNumber(showColumn.getId());
                        outParam.setOption(showColumn.getOption());
                        outParams.add(outParam);

                        if (isRefBill(outParam.getType())) {
                            //关联字段多生成一个引用id的输出参数给后续节点使用。
                            outParams.add(createRefBillIdOutParam(outParam));
                        }
                    }
                }
            }
        }

        // Added in both modes with value items from QueryResultEnum, letting later nodes branch on
        // the query outcome.
        OutParam outParamQueryResult = new OutParam();
        outParamQueryResult.setName("查找结果");
        outParamQueryResult.setNumber("QueryResult");
        outParamQueryResult.setType("combo");
        outParamQueryResult.getOption().put("valueItems", WfConsts.QueryResultEnum.getItems());
        outParams.add(outParamQueryResult);
    }

}
