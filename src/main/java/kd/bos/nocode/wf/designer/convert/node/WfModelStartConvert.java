/*
 * Converts the start node. Its form id may appear in the designer as "appId,formId" when the form
 * belongs to an app other than the context's: onAfterLoad adds that prefix and onBeforeSave strips
 * it, so the saved node holds the bare form id. Loading also marks the node as published when the
 * workflow service returns process definitions for the form.
 */
package kd.bos.nocode.wf.designer.convert.node;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.servicehelper.workflow.NoCodeWorkflowServiceHelper;
import kd.bos.workflow.api.model.ProcessDefinitionInfo;

/**
 * 开始节点的转换器
 */
public class WfModelStartConvert extends AbstractWfModelNodeConvert<NoCodeWfNodeStart> {
    public WfModelStartConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        super(ctx, ncMetaData);
    }

    @Override
    protected NoCodeWfNodeStart convertTo_CreateNode() {
        return new NoCodeWfNodeStart();
    }

    @Override
    protected boolean convertTo_disp(NoCodeWfNodeStart node, NoCodeWfNodeStart disp) {
        // 单据标识
        if(StringUtils.isNotBlank(node.getFormId())){
            String formCaption = NcEntityTypeUtil.getFormCaption(node.getFormId());
            disp.setFormId(formCaption);
        }
        // 触发类型
        disp.setFireType(WfConsts.TriggerModeEnum.getByCode(node.getFireType()).getName());
        return true;
    }

    @Override
    protected boolean isNeedPublishNewVersion(NoCodeWfNodeStart node, NoCodeWfNodeStart oldNode) {
        if(oldNode == null || node == null){
            return true;
        }
        return !StringUtils.equals(node.getFormId(), oldNode.getFormId())
                || !StringUtils.equals(node.getFireType(), oldNode.getFireType())
                || !StringUtils.equals(node.getFireKind(), oldNode.getFireKind());
    }

    @Override
    public void onBeforeSave(NoCodeWfNodeStart node, NoCodeWfNodeStart oldNode){
        super.onBeforeSave(node, oldNode);
        removeAppIdFromFormId(node);
        if(StringUtils.isBlank(node.getFireKind()) || !node.getFireKind().contains("billSubmit")){
            node.setFireType(null);
        }
    }

    @Override
    public void onAfterLoad(NoCodeWfNodeStart node) {
        super.onAfterLoad(node);
        if(StringUtils.isNotBlank(node.getFormId())){
            List<ProcessDefinitionInfo> processDefinitions = NoCodeWorkflowServiceHelper.getProcessDefinitionsByTriggerMode(node.getFormId(), null);
            if(processDefinitions != null && !processDefinitions.isEmpty()){
                node.setPublished(true);
            }
        }
        fixupAppIdToFormId(node);
    }

    /**
     * The index must be greater than zero, so a leading comma is left alone. The second segment is
     * kept, e.g. "app1,form1" becomes "form1".
     */
    private void removeAppIdFromFormId(NoCodeWfNodeStart node) {
        String formId = node.getFormId();
        if(StringUtils.isNotBlank(formId) && (formId.indexOf(",") > 0)){
            node.setFormId(formId.split(",")[1]);
        }
    }

    /**
     * The prefix is added only when the form's app differs from the context app, ignoring case,
     * e.g. giving "otherApp,form1"; forms of the current app stay bare.
     */
    private void fixupAppIdToFormId(NoCodeWfNodeStart node) {
        String formId = node.getFormId();
        if(StringUtils.isNotBlank(formId)){
            String appIdByFormId = MetadataDao.getAppIdByFormId(formId);
            if(!ctx.getAppId().equalsIgnoreCase(appIdByFormId)){
                //说明当前应用集成上的应用
                node.setFormId(String.format("%s,%s", appIdByFormId, formId));
            }
        }
    }
}
