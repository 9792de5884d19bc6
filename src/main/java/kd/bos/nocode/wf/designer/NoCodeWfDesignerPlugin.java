/*
 * Drives a workflow designer control on a form. It works out which process model to open and loads
 * it, either for editing or as a read-only view of a running instance with a handle status on each
 * node, then sends it to the client together with expression metadata and initial validation data.
 * Client events come back through the listener methods: toolbar save validates, saves, publishes
 * and can trigger the process for one record, sync recomputes validation data, and the lookup
 * events either dispatch to a REST wrapper service or build paged results locally. The page cache
 * holds the shared state between requests: model and instance ids, the business app id, and the
 * JSON of the last loaded or saved model, which serves as the comparison baseline. Steps that need
 * a WfDesignerCtx get it from WfDesignerCtxManager.use and hand it back with endUse.
 */
package kd.bos.nocode.wf.designer;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.datatype.StringType;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.PropertyListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.nocode.constant.CommonConstants;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaHelper;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.nodes.IHasFormId;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeGateway;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.ext.wf.control.NoCodeWfDesigner;
import kd.bos.nocode.ext.wf.control.NoCodeWfDesignerListener;
import kd.bos.nocode.ext.wf.control.WfDesignerSyncListener;
import kd.bos.nocode.ext.wf.control.events.WfDesignerApproverEvent;
import kd.bos.nocode.ext.wf.control.events.WfDesignerBarEvent;
import kd.bos.nocode.ext.wf.control.events.WfDesignerCommonEvent;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.restapi.RestApiWrap;
import kd.bos.nocode.restapi.api.model.ApprovalRecord;
import kd.bos.nocode.restapi.api.result.RestApiQueryResult;
import kd.bos.nocode.servicehelper.DispatchApiServiceHelper;
import kd.bos.nocode.servicehelper.ServiceFactory;
import kd.bos.nocode.util.ListConfigUtils;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.utils.NcErrorUtil;
import kd.bos.nocode.utils.NoCodePermHelper;
import kd.bos.nocode.utils.NoCodeTreeNode;
import kd.bos.nocode.utils.NoCodeWorkflowServiceUtil;
import kd.bos.nocode.utils.ShowColumnInfo;
import kd.bos.nocode.wf.NoCodeWfRecordApiService;
import kd.bos.nocode.wf.designer.convert.WfModelConvert;
import kd.bos.nocode.wf.designer.helper.ExpressDesignMetaHelper;
import kd.bos.nocode.wf.designer.helper.ParticipantHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtxManager;
import kd.bos.nocode.wf.designer.pojo.HandlerFieldSuffixEnum;
import kd.bos.nocode.wf.designer.pojo.UserOrOrgFieldInfo;
import kd.bos.nocode.wf.designer.sync.WfModelSync;
import kd.bos.permission.nocode.model.Role;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.NoCodeWorkflowServiceHelper;
import kd.bos.workflow.api.model.NodeMacro;
import kd.bos.workflow.api.model.ProcPublishResult;
import kd.bos.workflow.api.model.ProcessDefinitionInfo;
import kd.bos.workflow.api.model.ProcessModel;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang.NotImplementedException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 客户端插件类
 */

public class NoCodeWfDesignerPlugin extends AbstractFormPlugin implements NoCodeWfDesignerListener, WfDesignerSyncListener, PropertyListener {

    private static Log log = LogFactory.getLog(NoCodeWfDesignerPlugin.class);
    /**
     * ID, WF_MODEL_ID and TARGET_FORM_ID are read as custom show parameters. WF_MODEL_ID and the
     * WF_PROC_* keys are also page-cache keys: initialize writes them and afterBindData and
     * addNodeHandleStatusField read them.
     */
    private static final String ID = "id";
    private static final String WF_MODEL_ID = "wfmodelId";
    private static final String WF_PROC_INST_ID = "wfProcInstId";
    private static final String WF_PROC_PK_ID = "wfProcPkId";
    private static final String WF_PROC_DEFINE_ID = "wfProcDefineId";
    private static final String TARGET_FORM_ID = "targetFormId";
    private static String NO_CODE_WF_DESIGNER = "nocodewfdesigner";
    private static final String SAVE = "save";
    private static final String BOS_NOCODE_FORMPLUGIN = "bos-nocode-formplugin";
    /**
     * Each CALL_ACTION_* value is a method name invoked on the client designer control through
     * IClientViewProxy.invokeControlMethod, usually to deliver the answer to a client request.
     */
    private static final String CALL_ACTION_SET_REF_BILL_DATA = "setRefBillData";
    private static final String CALL_ACTION_GET_REF_BILL_PROPS = "refbillProps";
    private static final String CALL_ACTION_SET_REF_BILL_PROPS = "setRefbillProps";
    private static final String CALL_ACTION_SETSYNCDATA = "setSyncData";
    private static final String CALL_ACTION_CLOSEWFSAVELOADING = "closeWfSaveLoading";
    private static final String CALL_ACTION_SETQUERY = "setQuery";
    private static final String CALL_ACTION_SETLISTCONFIG = "setListConfig";
    private static final String CALL_ACTION_FILTERITEMLOOK = "filterItemLook";
    private static final String CALL_ACTION_APPROVER_MENU = "approverMenu";
    /**
     * Page-cache key for the serialised ProcessModel that save, sync and node menus compare the
     * current designer content against; afterBindData sets it and it is replaced after every
     * successful save.
     */
    private static final String WF_MODEL_OLD_DATA = "wf_model_old_data";
    /**
     * Page-cache key for the app id of the loaded model, used for the manage-permission check,
     * reference-bill lookups and app-role queries.
     */
    private static final String BIZ_APPID = "bizappid";

    public static final int NUMBER_OF_MAP = 10;
    public static final int MAX_FORM_NUMBER_LENGTH = 25;
    private static final String META_TYPE_ENTITY_META = "entitymeta";
    private static final String ARGS = "args";
    private static final String SEPARATOR = "-";
    private static final String CALL_ACTION_SET_TRIGGER_PROCESS= "setTriggerProcess";

    /**
     * Control key of the designer. Every control lookup and client invocation in this class goes
     * through this method, so a subclass can override it to bind a designer control with a
     * different key.
     */
    protected String getDesignerKey() {
        return NO_CODE_WF_DESIGNER;
    }


    @Override
    public void registerListener(EventObject e) {
        // 获取设计器控件
        super.registerListener(e);
        // Subscribes this plugin to designer events, property-button clicks and sync requests;
        // without these registrations the listener callbacks below are not called.
        NoCodeWfDesigner designer = getDesigner();
        designer.addWfDesignerListeners(this);
        designer.addPropertyButtonClickListener(this);
        designer.addSyncListener(this);
    }

    @Override
    public void initialize() {
        super.initialize();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The model id comes from the first non-blank value among wfmodelId, id and targetFormId.
        // When all three are missing nothing is cached, and afterBindData then throws for the
        // empty id.
        String wfModelId = (String) showParameter.getCustomParam(WF_MODEL_ID);
        if (StringUtils.isBlank(wfModelId)) {
            wfModelId = (String) showParameter.getCustomParam(ID);
        }
        if (StringUtils.isBlank(wfModelId)) {
            wfModelId = (String) showParameter.getCustomParam(TARGET_FORM_ID);
        }
        String wfProcDefineId = null;
        String wfProcInstId = null;
        String wfProcPkId = null;
        if (wfModelId != null) {
            // A hyphenated value names a running instance rather than a model. For example,
            // "123-456" gives instance id 123 and record pk 456; only the first two parts are
            // read. The instance's process definition then supplies the definition id and the real
            // model id that replaces the hyphenated value.
            if (wfModelId.indexOf(SEPARATOR) > -1) {
                String[] split = wfModelId.split(SEPARATOR);
                wfProcInstId = split[0];
                wfProcPkId = split[1];
                ProcessDefinitionInfo processInfo = NoCodeWorkflowServiceHelper.getProcessDefinitionInfoByProcInstId(Long.parseLong(wfProcInstId));
                wfProcDefineId = processInfo.getId() + "";
                wfModelId = processInfo.getModelId() + "";
            }
            // For a plain model id the three WF_PROC_* entries are cached as null, and
            // afterBindData takes that as edit mode.
            this.getPageCache().put(WF_MODEL_ID, wfModelId);
            this.getPageCache().put(WF_PROC_DEFINE_ID, wfProcDefineId);
            this.getPageCache().put(WF_PROC_INST_ID, wfProcInstId);
            this.getPageCache().put(WF_PROC_PK_ID, wfProcPkId);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // 打开设计器前, 置入数据, 然后根据 wfmodelId 来获取 wf model json 数据
        long startTime = System.currentTimeMillis();
        super.afterBindData(e);
        // Reads the model id cached by initialize. A blank value stops opening with
        // KDBizException.
        String wfModelId = this.getPageCache().get(WF_MODEL_ID);
        if (StringUtils.isBlank(wfModelId)) {
            throw new KDBizException("targetFormId is empty");
        }
        long modelId = Long.parseLong(wfModelId);
        ProcessModel procModel;
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        try {
            String wfProcDefineId = this.getPageCache().get(WF_PROC_DEFINE_ID);
            // A cached definition id selects instance-view mode. The model is rebuilt from the
            // deployed definition's data, its app id is taken from the entity, each node is tagged
            // with its handle status and the form is put in VIEW status. Without that id, the
            // editable model is loaded by its id.
            if (StringUtils.isNotBlank(wfProcDefineId)) {
                long lWfProcDefineId = Long.parseLong(wfProcDefineId);
                procModel = new ProcessModel();
                ProcessDefinitionInfo procDefInfo = NoCodeWorkflowServiceHelper.getProcessDefinitionInfoById(lWfProcDefineId);
                String entityId = procDefInfo.getEntityId();
                procModel.setEntityId(entityId);
                String appIdByFormId = MetadataDao.getAppIdByFormId(entityId);
                procModel.setAppId(appIdByFormId);
                //获取流程节点 handleStatus
                String procInstId = this.getPageCache().get(WF_PROC_INST_ID);
                NoCodeWfMetaData noCodeWfMetaData = NoCodeWfMetaHelper.deserializeFromMap(
                        (Map<String, Object>)SerializationUtils.fromJsonString(procDefInfo.getData(), Map.class)
                        ,null);
                List<NoCodeWfNode> nodes = noCodeWfMetaData.getNodes();
                addNodeHandleStatusField(entityId, procInstId, nodes);
                noCodeWfMetaData.setProcInstId(procInstId);
                String data = NoCodeWfMetaHelper.serializeToString(noCodeWfMetaData);
                procModel.setData(data);
                if (StringUtils.isBlank(procModel.getData())) {
                    throw new KDBizException("获取流程定义模型失败：" + procDefInfo.getId());
                }
                // Drops any queued setFormStatus client action before switching the view to
                // OperationStatus.VIEW, so the instance is shown read-only.
                proxy.removeAction("setFormStatus");
                this.getView().setStatus(OperationStatus.VIEW);
            } else {
                procModel = NoCodeWorkflowServiceHelper.getProcess(modelId);
            }
        } catch (Exception ex) {
            log.error(ex);
            this.getView().showErrorNotification("加载流程模型失败");
            return;
        }
        if (procModel == null) {
            return;
        }
        long endLoadModelTime = System.currentTimeMillis();
        log.info(String.format("nocode: loadMode - %s", endLoadModelTime - startTime));
        getPageCache().put(BIZ_APPID, procModel.getAppId());

        WfDesignerCtx ctx = WfDesignerCtxManager.use(this.getPageCache());
        NoCodeWfMetaData noCodeWfMetaData = null;
        // A model whose data equals the empty-properties JSON (compared case-insensitively) is
        // treated as new. Fresh metadata is built from the model's id, name and number and written
        // back as the model's data, so the cached baseline and the designer start from the same
        // content.
        if ("{\"properties\":{}}".equalsIgnoreCase(procModel.getData())) {
            noCodeWfMetaData = new NoCodeWfMetaData();
            noCodeWfMetaData.setId(String.valueOf(procModel.getId()));
            noCodeWfMetaData.setName(procModel.getName().toString());
            noCodeWfMetaData.setKey(procModel.getNumber());
            Map<String, Object> content = NoCodeWfMetaHelper.serializeToMap(noCodeWfMetaData);
            procModel.setData(SerializationUtils.toJsonString(content));
        } else {
            Map<String, Object> loadModel = (Map<String, Object>)SerializationUtils.fromJsonString(procModel.getData(), Map.class);
            noCodeWfMetaData = NoCodeWfMetaHelper.deserializeFromMap(loadModel, null);
        }

        // This JSON becomes the baseline that getOldWfMetaData deserialises later for save checks,
        // sync and node menus.
        this.getPageCache().put(WF_MODEL_OLD_DATA, SerializationUtils.toJsonString(procModel));
        long endDeserializeTime = System.currentTimeMillis();
        log.info(String.format("nocode: deserialize to NoCodeWfMetaData - %s", endDeserializeTime - endLoadModelTime));
        // Only KDException is caught in this block; other runtime exceptions from conversion or
        // serialisation leave afterBindData.
        try {
            Map<String, Object> immutableCtx = new HashMap<>();
            // The optional functiontypes show parameter selects which functions the expression
            // designer metadata includes; that metadata reaches the client under the expression
            // key.
            String xmlFuncs = (String) this.getView().getFormShowParameter().getCustomParam("functiontypes");
            Map<String, Object> expressDesignMeta = ExpressDesignMetaHelper.getExpressDesignMeta(META_TYPE_ENTITY_META, xmlFuncs);
            immutableCtx.put("expression", expressDesignMeta);

            // fixupOutParams is applied to the metadata object before the macro lookup, the sync
            // data and onAfterLoad, all of which read that same object.
            WfModelConvert.fixupOutParams(ctx, noCodeWfMetaData);
            long fixupOutParamsTime = System.currentTimeMillis();
            log.info(String.format("nocode: fixupOutParams - %s", fixupOutParamsTime - endDeserializeTime));
            // If the macro lookup fails the error is only logged, and the designer still opens
            // without the context's macros being set here. ExecuteResult macros come from the
            // serialised current metadata, while NodeName macros are looked up by model id.
            try {
                List<NodeMacro> macros = NoCodeWorkflowServiceHelper.getNodeMacros(NoCodeWfMetaHelper.serializeToString(noCodeWfMetaData), "ExecuteResult");
                ctx.setMacros(macros);
                ctx.setNodeNameMacros(NoCodeWorkflowServiceHelper.getNodeMacros(modelId, "NodeName"));
            } catch (Exception exc) {
                log.error(exc);
            }

            // The initial sync data compares the metadata with itself, runs a full sync and passes
            // init as true.
            JSONObject initSyncData = WfModelSync.buildSyncData(ctx, noCodeWfMetaData, noCodeWfMetaData, getAllSyncArgs(WfConsts.SyncTypeEnum.ALL, true));
            long initSyncDataTime = System.currentTimeMillis();
            log.info(String.format("nocode: initSyncData - %s", initSyncDataTime - fixupOutParamsTime));
            // onAfterLoad runs after the sync data is built, so only the content map serialised
            // below is produced after it.
            WfModelConvert.onAfterLoad(ctx, noCodeWfMetaData);
            long onAfterLoadTime = System.currentTimeMillis();
            log.info(String.format("nocode: onAfterLoad - %s", onAfterLoadTime - initSyncDataTime));

            Map<String, Object> content = NoCodeWfMetaHelper.serializeToMap(noCodeWfMetaData);
            // The client open method receives three arguments in this order: model content,
            // immutable context and initial sync data.
            proxy.invokeControlMethod(this.getDesignerKey(), "open", new Object[] {content, immutableCtx, initSyncData});
            WfDesignerCtxManager.endUse(this.getPageCache(), ctx);
            long endTime = System.currentTimeMillis();
            log.info(String.format("nocode: serializeToMap - %s", endTime - onAfterLoadTime));
        } catch (KDException ex) {
            log.error(ex);
            this.getView().showErrorNotification(ex.getMessage());
        }
    }

    private void addNodeHandleStatusField(String entityId, String procInstId, List<NoCodeWfNode> nodes) {
        NoCodeWfRecordApiService noCodeWfRecordApiService = (NoCodeWfRecordApiService) ServiceFactory.getService("NoCodeWfRecordApiService");
        String pkId = this.getPageCache().get(WF_PROC_PK_ID);
        Map<Long, List<ApprovalRecord>> approvalRecordMap = noCodeWfRecordApiService
                .getApprovalRecords(entityId, pkId);
        List<ApprovalRecord> approvalRecordList = approvalRecordMap.get(Long.parseLong(procInstId));
        if (CollectionUtils.isEmpty(approvalRecordList)) {
            return;
        }
        Map<String, String> nodeId2StatusMap = this.getNodeId2StatusMap(approvalRecordList);
        for (NoCodeWfNode node : nodes) {
            String nodeId = node.getId();
            nodeId2StatusMap.put(nodeId, nodeId2StatusMap.getOrDefault(nodeId, "todo"));
            node.setHandleStatus(nodeId2StatusMap.get(nodeId));
        }
    }

    /**
     * Keeps the first record seen for each node id, so the order of the list decides the status.
     * For example, records [A:x, A:y, B:z] give A→x and B→z. The stored value is the toString of
     * getFlowChartStatus.
     */
    private Map<String, String> getNodeId2StatusMap(List<ApprovalRecord> approvalRecordList) {
        Map<String, String> nodeId2StatusMap = new HashMap<>(approvalRecordList.size());
        for (ApprovalRecord approvalRecord : approvalRecordList) {
            String nodeId = approvalRecord.getNodeId();
            approvalRecord.getHandleState();
            if (nodeId2StatusMap.containsKey(nodeId)) {
                continue;
            }
            nodeId2StatusMap.put(nodeId, approvalRecord.getFlowChartStatus().toString());
        }
        return nodeId2StatusMap;
    }

    /**
     * Only the save bar item is handled. It saves and then tells the client to close its saving
     * indicator whether or not saveData succeeded. Any other key throws NotImplementedException.
     */
    public void designerBarClick(WfDesignerBarEvent e) {
        String barItemKey = e.getBarItemKey();
        switch (barItemKey) {
            case SAVE: {
                this.saveData(e.getParam());
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.invokeControlMethod(getDesignerKey(), CALL_ACTION_CLOSEWFSAVELOADING, null);
                return;
            }
            default: {
                throw new NotImplementedException();
            }
        }
    }

    /**
     * Save pipeline: deserialise the designer's current content, load the cached baseline, let
     * onBeforeSave normalise against it, validate, then write. It returns false when validation
     * fails or anything in the write throws, and the message is shown in that case. On each of
     * these exits the context is released, with endUse's extra true flag passed only after a
     * completed write.
     */
    private boolean saveData(Map<String, Object> param) {
        NoCodeWfDesigner designer = getDesigner();
        Map<String, Object> content = designer.getContent();
        WfDesignerCtx ctx = WfDesignerCtxManager.use(getPageCache());
        NoCodeWfMetaData noCodeWfMetaData = NoCodeWfMetaHelper.deserializeFromMap(content, null);
        Tuple<ProcessModel, NoCodeWfMetaData> oldWfMetaData = this.getOldWfMetaData();
        ProcessModel oldProcessModel = oldWfMetaData.item1;
        NoCodeWfMetaData oldNoCodeWfMetaData = oldWfMetaData.item2;
        WfModelConvert.onBeforeSave(ctx, noCodeWfMetaData, oldNoCodeWfMetaData);
        if (!saveDataCheck(ctx, noCodeWfMetaData, oldNoCodeWfMetaData)) {
            WfDesignerCtxManager.endUse(getPageCache(), ctx);
            return false;
        }
        try {
            // getProcessModel changes and returns the baseline ProcessModel object itself, so any
            // fields it does not set carry over from the loaded model. The business id then comes
            // from the metadata key, the org from the current user's main org, and the data from
            // the serialised metadata.
            ProcessModel processModel = getProcessModel(noCodeWfMetaData, oldProcessModel);
            processModel.setBusinessId(noCodeWfMetaData.getKey());
            processModel.setOrgId(getCurrentUserAdminOrg());
            Map<String, Object> noCodeWfMetaDataMap = NoCodeWfMetaHelper.serializeToMap(noCodeWfMetaData);
            processModel.setData(SerializationUtils.toJsonString(noCodeWfMetaDataMap));
            log.info("noCodeWfMetaDataMap json string: {}", SerializationUtils.toJsonString(noCodeWfMetaDataMap));
            // A positive model id means the save went through. The model is reloaded and cached as
            // the new baseline before publishing, so later comparisons start from the saved state
            // even if publishing fails.
            Long modelId = NoCodeWorkflowServiceHelper.saveProcess(processModel);
            if (modelId > 0) {
                ProcessModel processModelReLoad = NoCodeWorkflowServiceHelper.getProcess(modelId);
                this.getPageCache().put(WF_MODEL_OLD_DATA, SerializationUtils.toJsonString(processModelReLoad));
                boolean publishSuccess = publishProcess(noCodeWfMetaData, modelId, ctx);
                // The process is triggered only when publishing or the default-scheme update
                // reported success and the save request carried a pkid naming the record to run it
                // for.
                if (publishSuccess && param.get("pkid") != null) {
                    String pkid = (String) param.get("pkid");
                    // 发布成功后, 对当前操作的数据触发流程
                    NoCodeWorkflowServiceHelper.tryTriggerProcess(modelId, pkid, "bizOperate");
                    String successMsg = ResManager.loadKDString("执行成功", "NoCodeFormDesignerPlugin_trigger_success", BOS_NOCODE_FORMPLUGIN);
                    this.getView().showSuccessNotification(successMsg);
                }
            }
            WfDesignerCtxManager.endUse(getPageCache(), ctx, true);
            return true;
        } catch (Exception e) {
            log.error(e);
            this.getView().showErrorNotification(e.getMessage());
            WfDesignerCtxManager.endUse(getPageCache(), ctx);
            return false;
        }
    }

    /**
     * There are two routes. When the metadata says no new version is needed, only the latest
     * process's default scheme is updated and true is returned; if that update throws KDException,
     * the method falls through to a full publish. A full publish with ignoreValidateInfo returns
     * true on success. On failure the publish result is turned into sync data, and its error count
     * is shown and pushed to the designer. Any other exception shows its message, or the stack
     * trace when the message is blank, and returns false.
     */
    private boolean publishProcess(NoCodeWfMetaData noCodeWfMetaData, Long modelId, WfDesignerCtx ctx) {
        boolean publishSuccess = false;
        try {
            if (!noCodeWfMetaData.isNeedPublishNewVersion()) {
                try {
                    NoCodeWorkflowServiceHelper.updateLatestProcessDefaultScheme(modelId);
                    String successMsg = ResManager.loadKDString("更新成功", "NoCodeFormDesignerPlugin_update_success", BOS_NOCODE_FORMPLUGIN);
                    this.getView().showSuccessNotification(successMsg);
                    return true;
                } catch (KDException ex) {
                    log.error(ex);
                    publishSuccess = false;
                }
            }
            Map<String, Object> config = new HashMap<>();
            config.put("ignoreValidateInfo", true);
            ProcPublishResult procPublishResult = NoCodeWorkflowServiceHelper.publishProcess(modelId, config);
            if (procPublishResult.isSuccess()) {
                String successMsg = ResManager.loadKDString("发布成功", "NoCodeFormDesignerPlugin_publish_success", BOS_NOCODE_FORMPLUGIN);
                this.getView().showSuccessNotification(successMsg);
                publishSuccess = true;
                return publishSuccess;
            } else {
                JSONObject errData = WfModelSync.buildSyncDataFromPublish(noCodeWfMetaData, procPublishResult, ctx);
                int errorCount = WfModelSync.calcErrorCount(errData);
                String errorMsg = ResManager.loadKDString("存在有%s条错误，请修复后再发布", "NoCodeWfDesignerPlugin_publish_error", BOS_NOCODE_FORMPLUGIN, String.valueOf(errorCount));
                this.getView().showErrorNotification(errorMsg);
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SETSYNCDATA, new Object[] {errData});
                publishSuccess = false;
                return publishSuccess;
            }
        } catch (Exception e) {
            log.error(e);
            String errorMsg = e.getMessage();
            if (StringUtils.isBlank(errorMsg)) {
                errorMsg = NcErrorUtil.getStackTrace(e);
            }
            errorMsg = "流程发布失败，程序错误:" + errorMsg;
            this.getView().showErrorNotification(errorMsg);
            return false;
        }
    }

    /**
     * Changes and returns the given model instead of copying it. The name and number come from the
     * metadata, and the data is set to the empty-properties JSON, which saveData replaces with the
     * serialised metadata right after.
     */
    public static ProcessModel getProcessModel(NoCodeWfMetaData ncMetaData  , ProcessModel oldProcessModel) {

        oldProcessModel.setName(new LocaleString(ncMetaData .getName()));
        oldProcessModel.setNumber(ncMetaData .getKey());
        oldProcessModel.setData("{\"properties\":{}}");
        return oldProcessModel;
    }

    /**
     * The manage-permission check on the cached app id runs before any validation. Validation is a
     * full sync against the baseline with init set to false; an error count above zero shows the
     * count, pushes the error data so the designer can mark the faulty items, and returns false to
     * block the save.
     */
    private boolean saveDataCheck(WfDesignerCtx ctx, NoCodeWfMetaData noCodeWfMetaData, NoCodeWfMetaData oldNoCodeWfMetaData) {
        String bizappId = this.getPageCache().get(BIZ_APPID);
        NoCodePermHelper.verifyManage(bizappId);
        JSONObject errData = WfModelSync.buildSyncData(ctx, noCodeWfMetaData, oldNoCodeWfMetaData, getAllSyncArgs(WfConsts.SyncTypeEnum.ALL, false));
        int errorCount = WfModelSync.calcErrorCount(errData);
        if (errorCount > 0) {
            String errorMsg = ResManager.loadKDString("存在有%s条错误，请修复后再发布", "NoCodeWfDesignerPlugin_publish_error", BOS_NOCODE_FORMPLUGIN, String.valueOf(errorCount));
            this.getView().showErrorNotification(errorMsg);
            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SETSYNCDATA, new Object[] {errData});
            return false;
        }
        return true;
    }

    /**
     * Looks up process definitions by the start node's form id; returns an empty list when there
     * is no start node or its form id is blank.
     */
    private List<ProcessDefinitionInfo> getProcessDefinitions(NoCodeWfMetaData noCodeWfMetaData) {
        NoCodeWfNodeStart startNode = NoCodeWfMetaHelper.getStartNode(noCodeWfMetaData);
        if ((startNode != null) && (!StringUtils.isBlank(startNode.getFormId()))) {
            return NoCodeWorkflowServiceHelper.getProcessDefinitionsByTriggerMode(startNode.getFormId(), null);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Handles property-editor button clicks. A refbillProps editor type treats the property name
     * as a form id and returns that form's column info. A refbilltype editor type or a formId
     * property returns reference-bill candidates for the cached app: a flat list unless param
     * showTree is the string "true", otherwise one tree level under the optional parentId, with
     * the optional ignoreCosmicForm flag passed through. Any other click gets no reply.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void click(PropertyEvent e) {
        String propertyName = e.getPropertName();
        Map<String, Object> param = e.getParam();
        String editorType = e.getMetaType();
        String bizappId = this.getPageCache().get(BIZ_APPID);
        if (CALL_ACTION_GET_REF_BILL_PROPS.equalsIgnoreCase(editorType)) {
            String formId = propertyName;
            List<ShowColumnInfo> data = NcEntityTypeUtil.buildRefBillPropsData(formId);
            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            clientViewProxy.invokeControlMethod(getDesignerKey(), CALL_ACTION_SET_REF_BILL_PROPS, new Object[] {data});
        } else if ("refbilltype".equalsIgnoreCase(editorType) || "formId".equalsIgnoreCase(propertyName)) {
            if ((param.get("showTree") == null) || (!param.get("showTree").toString().equals("true"))) {
                JSONObject data = NcEntityTypeUtil.buildRefBillData(param, bizappId);
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.invokeControlMethod(getDesignerKey(), CALL_ACTION_SET_REF_BILL_DATA, new Object[] {data});
            } else {
                String parentId = param.get("parentId") == null ? null : param.get("parentId").toString();
                String ignoreCosmicForm = param.get("ignoreCosmicForm") == null ? null : param.get("ignoreCosmicForm").toString();
                NoCodeTreeNode root = NcEntityTypeUtil.buildRefBillTreeData(bizappId, parentId, ignoreCosmicForm);
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.invokeControlMethod(this.getDesignerKey(), "setRefBillTreeData", new Object[] {root});
            }
        }
    }

    /**
     * Not supported by this designer; every call throws NotImplementedException.
     */
    @Override
    public void getPropertyAlias(PropertyEvent e) {
        throw new NotImplementedException();
    }

    private NoCodeWfDesigner getDesigner() {
        return this.getView().getControl(getDesignerKey());
    }


    /**
     * Recomputes sync data for the client's current content against the cached baseline, using the
     * sync arguments the client sent. Empty or null content is ignored and a null result is not
     * sent back. Only KDException is caught and reported to the user.
     */
    @Override
    public void sync(WfDesignerMetaSyncEvent syncArgs) {
        NoCodeWfDesigner designer = getDesigner();
        Map<String, Object> content = designer.getContent();
        if ((content == null) || (content.isEmpty())) {
            return;
        } else {
            try {
                NoCodeWfMetaData noCodeWfMetaData = NoCodeWfMetaHelper.deserializeFromMap(content, null);
                Tuple<ProcessModel, NoCodeWfMetaData> oldWfMetaData = this.getOldWfMetaData();
                NoCodeWfMetaData oldNoCodeWfMetaData = oldWfMetaData.item2;
                WfDesignerCtx ctx = WfDesignerCtxManager.use(getPageCache());
                WfModelConvert.onBeforeSave(ctx, noCodeWfMetaData, oldNoCodeWfMetaData);
                JSONObject data = WfModelSync.buildSyncData(ctx, noCodeWfMetaData, oldNoCodeWfMetaData, syncArgs);
                if (data != null) {
                    IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                    clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SETSYNCDATA, new Object[] {data});
                }
                WfDesignerCtxManager.endUse(getPageCache(), ctx);
            } catch (KDException ex) {
                log.error(ex);
                this.getView().showErrorNotification(ex.getMessage());
            }
        }

    }

    /**
     * Builds sync arguments that name at most one type. VARIABLES or ERRORS give a one-item type
     * list; ALL and any other value leave the list empty, so no specific type is named. The other
     * lists and the map are always empty, and init is passed through unchanged.
     */
    private WfDesignerMetaSyncEvent getAllSyncArgs(WfConsts.SyncTypeEnum syncType, boolean init) {
        List<String> types = new ArrayList<>();
        switch (syncType) {
            case VARIABLES: {
                types.add(WfConsts.SyncTypeEnum.VARIABLES.getCode());
                break;
            }
            case ERRORS: {
                types.add(WfConsts.SyncTypeEnum.ERRORS.getCode());
                break;
            }
            default:{
                // 其他或全量时不指定同步类型
                types.clear();
            }

        }
        return new WfDesignerMetaSyncEvent(new ArrayList<>(), types , new ArrayList<>(), new HashMap<>(), init);
    }

    /**
     * Forwards the form id and params to the query operation of the REST wrapper service through
     * the nocode_sys dispatch. The original event is attached under args, so the reply sent
     * through setQuery carries the request it answers.
     */
    @Override
    public void query(WfDesignerCommonEvent arg) {
        Map<String, Object> result = (Map<String, Object>) DispatchApiServiceHelper.invokeApiService(
                "kd.bos.nocode.servicehelper", "nocode_sys", RestApiWrap.class.getSimpleName(), "query", new Object[] {arg.getFormId(), arg.getParam()});
        result.put(ARGS, arg);
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SETQUERY, new Object[] {result});
    }

    /**
     * Same dispatch pattern as query, but calls getFilterItemLook and replies through
     * filterItemLook.
     */
    @Override
    public void getFilterItemLook(WfDesignerCommonEvent arg) {
        Map<String, Object> result = (Map<String, Object>) DispatchApiServiceHelper.invokeApiService(
                "kd.bos.nocode.servicehelper", "nocode_sys", RestApiWrap.class.getSimpleName(), "getFilterItemLook", new Object[] {arg.getFormId(), arg.getParam()});
        result.put(ARGS, arg);
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_FILTERITEMLOOK, new Object[] {result});
    }

    /**
     * Wraps the participant menu list under data and sends it to the client's approverMenu
     * handler. targetNodeId limits the node entries to that node and the nodes before it.
     */
    @Override
    public void participantMenu(String targetNodeId) {
        Map<String, Object> result = new HashMap<>(2);
        result.put("data", getParticipantMenuData(targetNodeId));
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_APPROVER_MENU, new Object[] {result});
    }

    /**
     * Menu order is fixed: user, department, department manager and app role entries come first,
     * followed by one entry for each qualifying workflow node. User and org entries use their base
     * entities' display properties, and app roles use id, roleName and roleDesc, which match the
     * columns queryAppRole returns.
     */
    private List<Map<String, Object>> getParticipantMenuData(String targetNodeId) {
        List<Map<String, Object>> menus = new ArrayList<>(16);

        String userSelectProperties = NcEntityTypeUtil.getDisplayProperties("bos_user");
        String orgSelectProperties = NcEntityTypeUtil.getDisplayProperties("bos_adminorg");
        String appRoleSelectProperties = "id,roleName,roleDesc";
        // 人员
        menus.add(buildMenuItem("bos_user", CommonConstants.USER_DESC, ParticipantHelper.USER, "bos_user", userSelectProperties, ListConfigUtils.getWfUserApproverListConfig()));
        // 部门
        menus.add(buildMenuItem("bos_adminorg", CommonConstants.ORG_DESC, ParticipantHelper.ORG, "bos_adminorg", orgSelectProperties, ListConfigUtils.getWfOrgApproverListConfig()));
        // 部门负责人
        menus.add(buildMenuItem("org_manager", CommonConstants.ORG_MANAGER_DESC, ParticipantHelper.ORG_MANAGER, "bos_adminorg", orgSelectProperties, ListConfigUtils.getWfOrgApproverListConfig()));
        // 角色
        menus.add(buildMenuItem("appRole", CommonConstants.APP_ROLE_DESC, ParticipantHelper.APP_ROLE, "appRole", appRoleSelectProperties, ListConfigUtils.getWfAppRoleApproverListConfig()));
        // 节点

        menus.addAll(buildWfNodeMenus(targetNodeId));

        return menus;
    }

    /**
     * Works on the unsaved designer content normalised by onBeforeSave against the baseline, so
     * the menus reflect nodes added since the last save. On any failure the error is logged and
     * shown, and an empty list is returned, which leaves the other menu entries intact.
     */
    private List<Map<String, Object>> buildWfNodeMenus(String targetNodeId) {
        WfDesignerCtx ctx = WfDesignerCtxManager.use(getPageCache());

        try {
            NoCodeWfMetaData noCodeWfMetaData = NoCodeWfMetaHelper.deserializeFromMap(getDesigner().getContent(), null);
            Tuple<ProcessModel, NoCodeWfMetaData> oldWfMetaData = this.getOldWfMetaData();
            NoCodeWfMetaData oldNoCodeWfMetaData = oldWfMetaData.item2;
            WfModelConvert.onBeforeSave(ctx, noCodeWfMetaData, oldNoCodeWfMetaData);

            List<NoCodeWfNode> nodes = noCodeWfMetaData.getNodes();
            // The root id is the id of the whole designer content and is where the parent walk in
            // addParentNodes stops.
            String rootId = (String) getDesigner().getContent().get(ID);
            List<String> parentNodes = getParentNodes(targetNodeId, rootId, nodes);
            List<Map<String, Object>> nodeMenus = nodes.stream()
                    .filter(e -> canAdd2Menu(e, parentNodes))
                    .map(this::wrapNode2MenuItem)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            WfDesignerCtxManager.endUse(getPageCache(), ctx);
            return nodeMenus;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            WfDesignerCtxManager.endUse(getPageCache(), ctx);
            getView().showErrorNotification("查询人员失败：" + e.getMessage());
            return Lists.newArrayList();
        }
    }

    /**
     * Builds a map from node id to its parent ids, then collects the target and all of its
     * ancestors. Collectors.toMap throws IllegalStateException if two nodes share an id.
     */
    private List<String> getParentNodes(String targetNodeId, String rootId, List<NoCodeWfNode> nodes) {
        Map<String, List<String>> id2ParentIds = nodes.stream()
                .collect(Collectors.toMap(NoCodeWfGraphCell::getId, this::getParentIds));
        List<String> parentNodes = new ArrayList<>(nodes.size());
        addParentNodes(targetNodeId, rootId, parentNodes, id2ParentIds);
        return parentNodes;
    }

    /**
     * A node's own parentId comes first. For a gateway, the comma-separated parentIds follow, so a
     * gateway with parentId P and parentIds "A,B" yields [P, A, B].
     */
    private List<String> getParentIds(NoCodeWfNode node) {
        List<String> result = new ArrayList<>(16);
        Splitter splitter = Splitter.on(",");
        String parentId = node.getParentId();
        Optional.ofNullable(parentId).ifPresent(result::add);
        if (node instanceof NoCodeWfNodeGateway) {
            String parentIds = ((NoCodeWfNodeGateway) node).getParentIds();
            Optional.ofNullable(parentIds).ifPresent(e -> result.addAll(splitter.splitToList(e)));
        }

        return result;
    }

    /**
     * Depth-first walk up the parents. The target itself is added, then each parent in turn,
     * stopping at the root id or at an id with no entry in the map. For example, with root R, A
     * under R, B under A and target B, the result is [B, A]. When branches share an ancestor it
     * can be added more than once, which the contains check in canAdd2Menu tolerates.
     */
    private void addParentNodes(
            String targetNodeId
            , String rootId
            , List<String> resultNodes
            , Map<String, List<String>> id2ParentIds
    ) {
        if (targetNodeId.equals(rootId)) {
            return;
        }

        resultNodes.add(targetNodeId);
        List<String> parentIds = id2ParentIds.get(targetNodeId);
        if (CollectionUtils.isNotEmpty(parentIds)) {
            parentIds
                    .forEach(e -> addParentNodes(e, rootId, resultNodes, id2ParentIds));
        }
    }

    /**
     * Returns null for nodes without a form, and the stream then drops them. A form number
     * containing a comma is reduced to its second part, so "x,y" becomes "y". The menu label uses
     * full-width parentheses, for example "Approve（Leave）".
     */
    @Nullable
    private Map<String, Object> wrapNode2MenuItem(NoCodeWfNode node) {
        // 获取表单id
        String formNumber = getFormNumber(node);
        if (StringUtils.isEmpty(formNumber)) {
            return null;
        }
        if (formNumber.contains(",")) {
            formNumber = formNumber.split(",")[1];
        }

        String itemId = node.getItemId();
        String procName = node.getName();
        // 获取 表单名称  拼接 {procName}({formName})
        String formName = getFormName(formNumber);
        String menuName = procName + "（" + formName + "）";
        return buildMenuItem(itemId, menuName
                , ParticipantHelper.NODE, formNumber, "id,fieldName,fieldType", ListConfigUtils.getWfNodeApproverListConfig());
    }

    /**
     * Only nodes that implement IHasFormId have a form; their target form id is resolved to the
     * real bill entity number. Every other node gets an empty string.
     */
    private String getFormNumber(NoCodeWfNode node) {
        if (node instanceof IHasFormId) {
            String formId = ((IHasFormId) node).getTargetFormId();
            return NcEntityTypeUtil.getRealBillEntityNumber(formId);
        }

        return "";
    }

    private String getFormName(String formNumber) {
        return NcEntityTypeUtil.getFormCaption(formNumber);
    }

    /**
     * A node qualifies only if it is the target or one of its ancestors, implements IHasFormId and
     * its target form still exists.
     */
    private boolean canAdd2Menu(NoCodeWfNode node, List<String> parentNodes) {
        String id = node.getId();
        // 已经被添加到父节点中了，这些表单都只能显示这个节点之前的表单
        return parentNodes.contains(id)
                // 并且这个节点的表单存在
                && (node instanceof IHasFormId) && NcEntityTypeUtil.isFormExist(((IHasFormId) node).getTargetFormId());
    }

    /**
     * The client reads each menu entry through the keys id, name, type, formNumber, select and
     * listItemConfig.
     */
    private Map<String, Object> buildMenuItem(String id, String name, String type, String formNumber, String select
            , List<Map<String, Object>> listItemConfig) {
        Map<String, Object> menuItem = new HashMap<>(4);
        menuItem.put("id", id);
        menuItem.put("name", name);
        menuItem.put("type", type);
        menuItem.put("formNumber", formNumber);
        menuItem.put("select", select);
        menuItem.put("listItemConfig", listItemConfig);
        return menuItem;
    }

    /**
     * Routes by participant type: users, departments and department managers go to the REST query,
     * nodes to the form's user and org fields, and app roles to the app's role list. Any other
     * type gets no reply.
     */
    @Override
    public void queryParticipantData(WfDesignerApproverEvent arg) {
        String type = arg.getType();
        switch (type) {
            case ParticipantHelper.USER:
            case ParticipantHelper.ORG:
            case ParticipantHelper.ORG_MANAGER:
                queryParticipant(arg);
                break;
            case ParticipantHelper.NODE:
                queryFormUserOrOrgField(arg);
                break;
            case ParticipantHelper.APP_ROLE:
                queryAppRole(arg);
                break;
        }
    }

    /**
     * Pages the cached app's roles in memory. roleName and name both hold the display name from
     * getRoleName. page_no and page_size must be present as Integers, and page_size must be
     * non-zero because it is used as a divisor.
     */
    private void queryAppRole(WfDesignerApproverEvent arg) {
        final Map<String, Object> result = new HashMap<>(16);

        String appId = this.getPageCache().get(BIZ_APPID);
        final List<Role> roles = NoCodePermissionServiceHelper.getRoleByAppId(appId);

        RowMeta rowMeta = RowMetaFactory.createRowMeta(new String[] {"id", "roleName", "roleDesc", "name"},
                new DataType[] {new StringType(), new StringType(), new StringType(), new StringType()});
        List<Object[]> rows = roles.stream()
                .map(e -> new Object[] {e.getId(), NoCodePermHelper.getRoleName(e.getName()), e.getDescription(), NoCodePermHelper.getRoleName(e.getName())})
                .collect(Collectors.toList());
        Integer pageNo = (Integer) arg.getParam().get("page_no");
        Integer pageSize = (Integer) arg.getParam().get("page_size");
        String search = (String) arg.getParam().get("search");
        // A non-blank search keeps rows whose roleName or roleDesc (columns 1 and 2) contain the
        // text, with case-sensitive matching.
        List<Object[]> matchedRows = StringUtils.isNotBlank(search) ? filterRowsContaining(rows, search, 1, 2) : rows;
        try (DataSet dataSet = Algo.create("queryAppRole").createDataSet(matchedRows, rowMeta)) {
            final int totalCount;
            // The count runs on a copy of the DataSet, so the original is still there for the
            // range query that follows.
            try (DataSet countDataSet = dataSet.copy()) {
                totalCount = countDataSet.count("id", false);
            }
            // The page starts at offset (pageNo − 1) × pageSize. totalPage rounds up: with 23 rows
            // and pageSize 10 it is (22 / 10) + 1 = 3; with 0 rows it is (−1 / 10) + 1 = 1,
            // because Java integer division truncates toward zero, so page 1 is reported as the
            // last page.
            try (DataSet pageDataSet = dataSet.range((pageNo - 1) * pageSize, pageSize)) {
                int totalPage = ((totalCount - 1) / pageSize) + 1;

                List<Map<String, Object>> resultRows = new ArrayList<>(rows.size());
                while (pageDataSet.hasNext()) {
                    Row next = pageDataSet.next();
                    Map<String, Object> item = new HashMap<>(4);
                    item.put("id", next.getString("id"));
                    item.put("roleName", next.getString("roleName"));
                    item.put("roleDesc", next.getString("roleDesc"));
                    item.put("name", next.getString("name"));
                    resultRows.add(item);
                }
                result.put(ARGS, arg);
                RestApiQueryResult data = new RestApiQueryResult();
                data.setRows(resultRows);
                data.setLastPage(pageNo >= totalPage);
                data.setPageNo(pageNo);
                data.setPageSize(pageSize);
                data.setTotalCount(totalCount);
                result.put("data", data);
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SETQUERY, new Object[] {result});
            }
        }
    }

    /**
     * The form number from the event (bos_user or bos_adminorg for the menu entries built above)
     * selects what the REST wrapper queries; the reply goes through setQuery.
     */
    public void queryParticipant(WfDesignerApproverEvent arg) {
        Map<String, Object> result = (Map<String, Object>) DispatchApiServiceHelper.invokeApiService(
                "kd.bos.nocode.servicehelper", "nocode_sys", RestApiWrap.class.getSimpleName(), "query", new Object[] {arg.getFormNumber(), arg.getParam()});
        result.put(ARGS, arg);
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SETQUERY, new Object[] {result});
    }

    /**
     * Lists the form's direct fields that reference users or departments. Each such field becomes
     * two selectable rows, and the rows are filtered and paged the same way as queryAppRole,
     * including the same page_no and page_size rules.
     */
    private void queryFormUserOrOrgField(WfDesignerApproverEvent arg) {
        final Map<String, Object> result = new HashMap<>(16);

        final String formNumber = arg.getFormNumber();
        final Map<String, IDataEntityProperty> directFields = ListConfigUtils.getDirectFields(formNumber);

        Stream<IDataEntityProperty> userAndOrgFields = directFields.entrySet()
                .stream()
                .filter(this::filterUserAndOrgProp)
                .map(Map.Entry::getValue);
        List<UserOrOrgFieldInfo> userAndOrgFieldInfos = getUserAndOrgFieldInfo(userAndOrgFields);

        RowMeta rowMeta = RowMetaFactory.createRowMeta(new String[] {"id", "fieldName", "fieldType", "name"},
                new DataType[] {new StringType(), new StringType(), new StringType(), new StringType()});
        List<Object[]> rows = userAndOrgFieldInfos.stream()
                .map(e -> new Object[] {e.getId(), e.getFieldName(), e.getFieldType(), e.getName()})
                .collect(Collectors.toList());
        Integer pageNo = (Integer) arg.getParam().get("page_no");
        Integer pageSize = (Integer) arg.getParam().get("page_size");
        String search = (String) arg.getParam().get("search");
        List<Object[]> matchedRows = StringUtils.isNotBlank(search) ? filterRowsContaining(rows, search, 1, 2) : rows;
        // totalCount is assigned inside the DataSet block and used after the block closes to
        // compute the page count; resultRows is sized by the unfiltered row count.
        final int totalCount;
        List<Map<String, Object>> resultRows = new ArrayList<>(rows.size());
        try (DataSet dataSet = Algo.create("queryFormUserField")
                .createDataSet(matchedRows, rowMeta)) {
            try (DataSet countDataSet = dataSet.copy()) {
                totalCount = countDataSet.count("id", false);
            }
            try (DataSet pageDataSet = dataSet.range((pageNo - 1) * pageSize, pageSize)) {
                while (pageDataSet.hasNext()) {
                    Row next = pageDataSet.next();
                    Map<String, Object> item = new HashMap<>(4);
                    item.put("id", next.getString("id"));
                    item.put("fieldName", next.getString("fieldName"));
                    item.put("fieldType", next.getString("fieldType"));
                    item.put("name", next.getString("name"));
                    resultRows.add(item);
                }
            }
        }
        int totalPage = ((totalCount - 1) / pageSize) + 1;
        result.put(ARGS, arg);
        RestApiQueryResult data = new RestApiQueryResult();
        data.setRows(resultRows);
        data.setLastPage(pageNo >= totalPage);
        data.setPageNo(pageNo);
        data.setPageSize(pageSize);
        data.setTotalCount(totalCount);
        result.put("data", data);
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SETQUERY, new Object[] {result});

    }

    /**
     * Keeps a row when any of the given column indexes holds a non-null value whose string
     * contains the search text. For example, search "Ma" with columns 1 and 2 keeps a row whose
     * column 2 is "Manager" even if column 1 is null.
     */
    private static List<Object[]> filterRowsContaining(List<Object[]> rows, String search, int... columns) {
        return rows.stream()
                .filter(row -> Arrays.stream(columns).anyMatch(i -> row[i] != null && row[i].toString().contains(search)))
                .collect(Collectors.toList());
    }

    /**
     * Expands each field into two entries. A user field gives the field itself plus its direct
     * superior (key plus the superior suffix). Any other field is treated as a department and
     * gives the department (org suffix) plus its manager (org_manager suffix). The prop cast needs
     * every element to be an INoCodeRefBillProp, which filterUserAndOrgProp guarantees.
     */
    @NotNull
    private List<UserOrOrgFieldInfo> getUserAndOrgFieldInfo(Stream<IDataEntityProperty> userAndOrgFields) {
        return userAndOrgFields
                .flatMap(e -> {
                    String billEntityNumber = ((INoCodeRefBillProp) e).getBillEntityNumber();
                    String fieldKey = e.getName();
                    String displayName = e.getDisplayName().getLocaleValue();
                    List<UserOrOrgFieldInfo> userAndOrgFieldInfos = new ArrayList<>(2);

                    if ("bos_user".equalsIgnoreCase(billEntityNumber)) {
                        UserOrOrgFieldInfo userFieldInfo = new UserOrOrgFieldInfo();
                        userFieldInfo.setFieldName(displayName);
                        userFieldInfo.setFieldType("关联表单：人员");
                        userFieldInfo.setName(displayName);
                        userFieldInfo.setId(fieldKey);

                        UserOrOrgFieldInfo superiorFieldInfo = new UserOrOrgFieldInfo();
                        superiorFieldInfo.setFieldName(displayName + "的直接上级");
                        superiorFieldInfo.setFieldType("关联表单：人员");
                        superiorFieldInfo.setName(displayName + "的直接上级");
                        superiorFieldInfo.setId(fieldKey + HandlerFieldSuffixEnum.superior.toString());

                        userAndOrgFieldInfos.add(userFieldInfo);
                        userAndOrgFieldInfos.add(superiorFieldInfo);
                        return userAndOrgFieldInfos.stream();
                    }
                    UserOrOrgFieldInfo orgFieldInfo = new UserOrOrgFieldInfo();
                    orgFieldInfo.setFieldName(displayName);
                    orgFieldInfo.setFieldType("关联表单：组织");
                    orgFieldInfo.setName(displayName);
                    orgFieldInfo.setId(fieldKey + HandlerFieldSuffixEnum.org.toString());

                    UserOrOrgFieldInfo orgManagerFieldInfo = new UserOrOrgFieldInfo();
                    orgManagerFieldInfo.setFieldName(displayName + "的负责人");
                    orgManagerFieldInfo.setFieldType("关联表单：人员");
                    orgManagerFieldInfo.setName(displayName + "的负责人");
                    orgManagerFieldInfo.setId(fieldKey + HandlerFieldSuffixEnum.org_manager.toString());

                    userAndOrgFieldInfos.add(orgFieldInfo);
                    userAndOrgFieldInfos.add(orgManagerFieldInfo);

                    return userAndOrgFieldInfos.stream();
                })
                .collect(Collectors.toList());
    }

    /**
     * Logs props that are null, and ref-bill props with a blank entity number, for diagnosis. Only
     * ref-bill props pointing at bos_user or bos_adminorg pass, with the entity number compared
     * case-insensitively.
     */
    private boolean filterUserAndOrgProp(Map.Entry<String, IDataEntityProperty> e) {
        IDataEntityProperty prop = e.getValue();
        if (Objects.isNull(prop)) {
            log.info("筛选用户字段，发现prop为空，key={}。", e.getKey());
        } else if (prop instanceof INoCodeRefBillProp) {
            String billEntityNumber = ((INoCodeRefBillProp) prop).getBillEntityNumber();
            if (StringUtils.isBlank(billEntityNumber)) {
                log.info("筛选用户字段，发现entityNumber为空，key={}。", e.getKey());
            }
        }
        return Objects.nonNull(prop)
                && prop instanceof INoCodeRefBillProp
                && ("bos_user".equalsIgnoreCase(((INoCodeRefBillProp) prop).getBillEntityNumber())
                || "bos_adminorg".equalsIgnoreCase(((INoCodeRefBillProp) prop).getBillEntityNumber()))
                ;
    }

    /**
     * Asks the REST wrapper for the list configuration only when the form exists; for a missing
     * form nothing is sent back.
     */
    @Override
    public void listconfig(WfDesignerCommonEvent arg) {
        if (NcEntityTypeUtil.isFormExist(arg.getFormId())) {
            Map<String, Object> result = (Map<String, Object>) DispatchApiServiceHelper.invokeApiService(
                    "kd.bos.nocode.servicehelper", "nocode_sys", RestApiWrap.class.getSimpleName(), "listConfig", new Object[] {arg.getFormId(), arg.getParam()});
            result.put(ARGS, arg);
            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SETLISTCONFIG, new Object[] {result});
        }

    }
    /**
     * The save stores the current user's main organisation as the model's org id.
     */
    private long getCurrentUserAdminOrg() {
        return UserServiceHelper.getUserMainOrgId(RequestContext.get().getCurrUserId());
    }

    /**
     * Rebuilds the baseline model and its metadata from the cached JSON. A blank cache gives a
     * tuple of two nulls, which callers pass on unchanged.
     */
    private Tuple<ProcessModel, NoCodeWfMetaData> getOldWfMetaData() {
        String cacheOldData = this.getPageCache().get(WF_MODEL_OLD_DATA);
        if (StringUtils.isBlank(cacheOldData)) {

            return new Tuple<>(null, null);
        }
        ProcessModel oldProcessModel = SerializationUtils.fromJsonString(cacheOldData, ProcessModel.class);
        Map<String, Object> oldContent = (Map<String, Object>)SerializationUtils.fromJsonString(oldProcessModel.getData(), Map.class);
        NoCodeWfMetaData oldMetaData = NoCodeWfMetaHelper.deserializeFromMap(oldContent, null);
        return new Tuple<>(oldProcessModel, oldMetaData);
    }

    /**
     * Runs the interface's default handler first, then replies with the processes registered for
     * the event's form. A blank form id gets no reply.
     */
    @Override
    public void getTriggerProcess(WfDesignerCommonEvent arg) {
        NoCodeWfDesignerListener.super.getTriggerProcess(arg);

        String formId = arg.getFormId();
        if (StringUtils.isBlank(formId)) {
            return;
        }

        List<Map<String, Object>> triggerProcesses = NoCodeWorkflowServiceUtil.getProcessesByEntityNumber(formId);
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SET_TRIGGER_PROCESS, new Object[] {triggerProcesses});

    }
}
