/*
 * Hosts a no-code bill form inside this container page and drives it from the container's own
 * toolbar buttons. afterBindData resolves the target form id, validates and caches the primary
 * key, and decides between view, edit and add-new status. That status comes from the show
 * parameters, the workflow lock and the task input user. It then checks permissions and opens the
 * bill in the content panel, storing the bill's page id in the page cache. Later click handlers
 * use that page id to look up the bill view, check function permissions, invoke a save, new, copy,
 * delete or edit operation on it, and forward the resulting client actions. The page cache entries
 * written in beforeBindData, afterBindData and showBillForm are the state shared by every later
 * handler.
 */
package kd.bos.nocode.form;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillViewPluginProxy;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.SessionManager;
import kd.bos.nocode.NoCodeBillShowParameter;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.constant.WfTaskActionEnum;
import kd.bos.nocode.ext.form.control.NoCodeBizButton;
import kd.bos.nocode.ext.metadata.form.control.NoCodeBizButtonAp;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaHelper;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUserInput;
import kd.bos.nocode.ext.util.WfProcessUtils;
import kd.bos.nocode.restapi.common.util.Maps;
import kd.bos.nocode.servicehelper.ServiceFactory;
import kd.bos.nocode.util.BizButtonUtil;
import kd.bos.nocode.util.NoCodeTemplateUtil;
import kd.bos.nocode.utils.FuncPermItemEnum;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.utils.NoCodePermHelper;
import kd.bos.nocode.wf.NoCodeWfRecordApiService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.NoCodeWorkflowServiceHelper;
import kd.bos.useragent.util.UserAgentUtils;
import kd.bos.workflow.api.model.ProcessDefinitionInfo;
import kd.bos.workflow.api.model.ProcessModel;

/**
 * 表单容器处理插件
 *
 */
public class NoCodeBillContainerPlugin extends AbstractFormPlugin {
    /**
     * Target key of the panel that showBillForm opens the bill into with ShowType.InContainer; the
     * operate panel below is hidden whenever afterBindData settles on VIEW status.
     */
    private static final String CONTENT_PANEL = "contentpanel";
    private static final String OPERATE_PANEL = "operatepanel";
    /**
     * onGetControl skips every control whose key starts with this prefix, so the standard toolbar
     * buttons never go through the business-button metadata lookup.
     */
    private static final String STD_BTN_PREFIX = "btn";
    private static final String BTN_SAVE = "btnsave";
    private static final String BTN_EDIT = "btnedit";
    private static final String BTN_SUBMIT = "btnsubmit";
    private static final String BTN_SAVE_AND_NEW = "btnsaveandnew";
    private static final String BTN_SAVE_AND_COPY = "btnsaveandcopy";
    private static final String BTN_COPY = "btncopy";
    private static final String BTN_NEW = "btnnew";
    private static final String BTN_DEL = "btndel";
    private static final String OPERATE_KEY_COPY = "copy";
    private static final String OPERATE_KEY_DELETE = "delete";
    private static final String OPT_SAVEANDNEW = "saveandnew";
    private static final String OPT_NEW = "new";
    private static final String BOS_FORMMETA = "bos_formmeta";
    private static final String NAME = "name";
    private static final String TARGET_FORM_ID = "targetFormId";
    private static final String APPID = "appid";
    private static final String TARGET_PK_ID = "pkId";
    /**
     * Custom parameter key holding the container status text; getContainerOperationStatus compares
     * it case-insensitively with the view and copy values, and beforeBindData passes it to
     * setButtonStatus.
     */
    private static final String STATUS = "Status";
    private static final String STATUS_VIEW = "view";
    private static final String STATUS_COPY = "copy";
    /**
     * Page cache key under which showBillForm stores the embedded bill's page id; getTargetView
     * and onGetControl read it back to reach that bill view.
     */
    private static final String TARGET_FORM_PAGE_ID = "targetFormPageId";
    private static final String BOS_NOCODE_FORMPLUGIN = "bos-nocode-formplugin";
    private static final String BIZ_BTN = "bizbtn_";
    private static final Log LOG = LogFactory.getLog(NoCodeBillContainerPlugin.class);
    /**
     * Shown by saveData and edit as an error, and by afterBindData as a tip, whenever a workflow
     * lock stops editing.
     */
    public static final String WF_LOCK_MESSAGE = "流程锁定中，不可编辑";

    @Override
    public void registerListener(EventObject e) {
        // Only these eight keys get click listeners, and click dispatches on exactly the same
        // keys; business buttons are built in onGetControl instead.
        super.registerListener(e);
        this.addClickListeners(BTN_SAVE, BTN_SUBMIT, BTN_SAVE_AND_NEW, BTN_SAVE_AND_COPY, BTN_COPY, BTN_DEL, BTN_NEW, BTN_EDIT);
    }

    @Override
    public void click(EventObject evt) {
        LOG.info("触发点击事件：", evt);
        super.click(evt);
        // The source is cast to Button, which holds for the registered keys. Save and submit share
        // saveData, where the presence of a workflow task id decides whether a successful save
        // also completes the task.
        Button btn = (Button) evt.getSource();
        switch (btn.getKey()) {
            case BTN_SAVE:
            case BTN_SUBMIT:
                this.saveData();
                break;
            case BTN_SAVE_AND_NEW:
                this.saveAndNewData();
                break;
            case BTN_SAVE_AND_COPY:
                this.saveAndCopy();
                break;
            case BTN_COPY:
                this.copy();
                break;
            case BTN_NEW:
                this.add();
                break;
            case BTN_DEL:
                this.del();
                break;
            case BTN_EDIT:
                this.edit();
                break;
        }
    }

    private IFormView getTargetView() {
        // Returns null when the cache has no bill page id yet or the session no longer holds that
        // view; every caller stops early on null, and getTargetOperationStatus treats it as VIEW.
        String pageId = this.getPageCache().get(TARGET_FORM_PAGE_ID);
        return SessionManager.getCurrent().getView(pageId);
    }

    private String getAppIdFromCache() {
        // afterBindData normally caches the app id already; otherwise it is resolved from the
        // cached target form id and written back for later calls.
        String appid = this.getPageCache().get(APPID);
        if (appid == null) {
            String formid = this.getPageCache().get(TARGET_FORM_ID);
            appid = MetadataDao.getAppIdByFormId(formid);
            this.getPageCache().put(APPID, appid);
        }
        return appid;
    }

    private String getPermCheckAppId() {
        // 传入了父应用ID时，用父应用ID鉴权
        if (this.getView().getFormShowParameter().getCustomParams().containsKey("parentAppId")) {
            Object parentAppId = this.getView().getFormShowParameter().getCustomParams().get("parentAppId");
            return parentAppId.toString();
        } else {
            return this.getAppIdFromCache();
        }
    }

    private void saveData() {
        // The gates run in order: the bill view must exist and be loaded, then the workflow lock,
        // then permission, then the save operation must be configured, then the task id check.
        // Only after all of them is the save invoked.
        LOG.info("执行保存操作");
        LOG.info("当前pageCache={}", getPageCache());
        String targetFormId = this.getPageCache().get(TARGET_FORM_ID);
        IFormView view = this.getTargetView();

        if (view == null) {
            return;
        }
        if (!view.getModel().isDataLoaded()) {
            return;
        }

        //执行锁定下是否可以编辑
        OperationStatus status = getTargetOperationStatus();
        WfConsts.WfLockStatusEnum wfLockStatus = getWfLockStatus();
        // The lock blocks saving only for an EDIT bill opened outside a user task; a user-task
        // handler may still save a locked record, and ADDNEW saves are not affected.
        if (wfLockStatus == WfConsts.WfLockStatusEnum.LOCKED && (status == OperationStatus.EDIT) && !isUserTask()) {
            getView().showErrorNotification(WF_LOCK_MESSAGE);
            return;
        }

        boolean isCurrentInputUser = isCurrentInputUser();
        String appid = getPermCheckAppId();
        String formid = this.getPageCache().get(TARGET_FORM_ID);
        // 权限
        boolean hasPerm = false;

        // The task's input user skips function permission entirely. Otherwise EDIT and VIEW need
        // edit permission, and ADDNEW passes with a matching share id or with input permission.
        // Any other status leaves hasPerm false and is refused.
        if(!isCurrentInputUser) {
            if (status == OperationStatus.EDIT || (status == OperationStatus.VIEW)) {
                hasPerm = NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.edit, appid, formid);
            } else if (status == OperationStatus.ADDNEW) {
                // 分享
                if (NoCodePermHelper.isShare(appid, formid, this.getShareId())) {
                    hasPerm = true;
                } else {
                    hasPerm = NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.input, appid, formid);
                }
            }
            if (!hasPerm) {
                getView().showErrorNotification("权限不足");
                return;
            }
        }

        FormConfig formConfig = FormMetadataCache.getFormConfig(targetFormId);
        LOG.info("获取FormConfig，targetFormId: {}，formConfig: {}", targetFormId, formConfig);
        LOG.info("获取FormConfig，formConfig json：{}", SerializationUtils.toJsonString(formConfig));
        // The save operation key comes from the entity's configured operations rather than a fixed
        // string, so an entity without a save operation fails with a KDException instead of
        // invoking nothing.
        String entityTypeId = formConfig.getEntityTypeId();
        Operations operations = EntityMetadataCache.getDataEntityOperations(entityTypeId);
        String save = operations.getSave();
        if (StringUtils.isBlank(save)) {
            throw new KDException(ResManager.loadKDString("%s 业务对象未配置保存操作", "ApiSave_0", "", targetFormId));
        }
        //提交操作，taskId做校验
        String taskId = getTaskId();
        // getTaskId returns an empty string unless the process instance, business key and activity
        // id are all present, so plain saves skip this block. A task id of "0" means the current
        // user is not the task handler, and the save is refused.
        if (StringUtils.isNotBlank(taskId) && status == OperationStatus.EDIT){
            try {
                LOG.info("页面提交，taskId={}", taskId);
                if (Objects.equals("0", taskId)){
                    getView().showErrorNotification("您已经不是任务的处理人，不能操作");
                    return;
                }
            } catch (Exception e){
                LOG.error("完成任务失败：{}", e.getMessage(), e);
                getView().showErrorNotification(e.getMessage());
                return;
            }
        }
        // The task is completed only after a successful save, so a failed save leaves the workflow
        // task open.
        OperationResult operationResult = view.invokeOperation(save);
        if (operationResult.isSuccess()) {
            //提交操作，完成节点
            if (StringUtils.isNotBlank(taskId)
                    && !"0".equalsIgnoreCase(taskId)
                    && status == OperationStatus.EDIT) {
                NoCodeWfRecordApiService noCodeWfRecordApiService  = (NoCodeWfRecordApiService) ServiceFactory.getService("NoCodeWfRecordApiService");
                noCodeWfRecordApiService.completeTask(Long.parseLong(taskId), WfTaskActionEnum.handle.toString());
            }
            // On desktop the bill view's pending actions are forwarded to the client. On mobile
            // the model cache is updated and a mobSaveSuccess action is queued instead.
            boolean mobile = this.isMobile();
            if (!mobile) {
                this.getView().sendFormAction(view);
            }
            if (mobile) {
                view.getModel().updateCache();
                this.getView().getService(IClientViewProxy.class).addAction("mobSaveSuccess", null);
            }
            //新增成功，重设pkId
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            // The first successful primary key replaces the cached pkId, so later getPkId,
            // callBack and edit calls address the saved record. For example, a save returning ids
            // [1001] sends setPkId with ["1001"] and caches "1001".
            if (successPkIds.size() > 0) {
                List<String> pkIds = new ArrayList<>(successPkIds.size());
                successPkIds.forEach(pk -> pkIds.add(pk.toString()));
                this.getView().getService(IClientViewProxy.class).addAction("setPkId", pkIds);
                this.getPageCache().put(TARGET_PK_ID, pkIds.get(0));
            }

            // Runs only after a successful save; nested containers use it to notify the parent
            // view.
            this.callBack(view);
        } else {
            // On failure the bill view's actions are still forwarded so the client sees the
            // outcome, and callBack is not run.
            this.getView().sendFormAction(view);
        }
    }

    private void callBack(IFormView view) {
        // Acts only when beforeBindData cached nested as "true". The cached nestedType then
        // decides how the parent is told; other types do nothing beyond the mobile forward.
        boolean nested = Boolean.parseBoolean(this.getPageCache().get("nested"));
        if (nested) {
            if (this.isMobile()) {
                this.getView().sendFormAction(view);
            }
            String type = this.getPageCache().get("nestedType");
            switch (type) {
                // showInfo refreshes the parent view, forwards its actions and closes this
                // container window by page id.
                case "showInfo":
                    this.getView().getParentView().updateView();
                    this.getView().sendFormAction(this.getView().getParentView());
                    IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                    proxy.addAction("closeWindow", Maps.of("pageId", this.getView().getPageId()));
                    break;
                case "editF7":
                case "addRef":
                    // editF7 and addRef load the saved bill by the cached pk id and build a map of
                    // pkId plus each property named in saveCallbackProps. The parent control under
                    // controlKey then runs refreshRefList with that map. For example, props
                    // "name,number" give a map holding pkId, name and number.
                    String props = this.getPageCache().get("saveCallbackProps");
                    String key = this.getPageCache().get("controlKey");
                    Map<String, Object> ret = new HashMap<>();
                    String pkId = this.getPageCache().get(TARGET_PK_ID);
                    DynamicObject savedBill = BusinessDataServiceHelper.loadSingle(pkId, this.getPageCache().get(TARGET_FORM_ID));
                    ret.put("pkId", pkId);
                    // beforeBindData stores an empty string when no props were passed, so this
                    // check only adds properties that were actually requested.
                    if (!props.isEmpty()) {
                        if (props.contains(",")) {
                            for (String p : props.split(",")) {
                                ret.put(p, savedBill.get(p));
                            }
                        } else {
                            ret.put(props, savedBill.get(props));
                        }
                    }
                    IFormView parentView = this.getView().getParentView();
                    IClientViewProxy parentViewProxy = parentView.getService(IClientViewProxy.class);
                    parentViewProxy.addAction("InvokeControlMethod", Maps.of("key", key, "methodname", "refreshRefList", "args", Collections.singletonList(ret)));
                    IClientViewProxy viewProxy = this.getView().getService(IClientViewProxy.class);
                    viewProxy.addAction("closeWindow", Maps.of("pageId", this.getView().getPageId()));
                    this.getView().sendFormAction(parentView);
            }
        }
    }

    /**
     * 当前登录用户和录入人是同一个人，就认为是录入用户
     */
    private boolean isCurrentInputUser() {
        // A blank input user id means there is no input user, so the result is false; otherwise it
        // must equal the request context's user id.
        String userTaskCurrentUserId = getUserTaskCurrentUserId();
        return StringUtils.isNotBlank(userTaskCurrentUserId)
                && userTaskCurrentUserId.equals(RequestContext.get().getUserId());
    }

    private void saveAndNewData() {
        // Requires input permission against the form's own app, and throws when the entity lacks a
        // saveandnew operation. The operation result is not inspected, and the actions are
        // forwarded either way.
        String targetFormId = this.getPageCache().get(TARGET_FORM_ID);
        IFormView view = this.getTargetView();
        if (view == null) {
            return;
        }
        String appid = this.getAppIdFromCache();
        String formid = this.getPageCache().get(TARGET_FORM_ID);
        //权限
        boolean hasPerm = NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.input, appid, formid);
        if (!hasPerm) {
            getView().showErrorNotification("权限不足");
            return;
        }
        String entityTypeId = FormMetadataCache.getFormConfig(targetFormId).getEntityTypeId();
        Map<String, Object> operate = EntityMetadataCache.getDataEntityOperate(entityTypeId, OPT_SAVEANDNEW);
        if (operate == null) {
            throw new KDException(ResManager.loadKDString("%s 业务对象未配置保存并新建操作", "ApiSave_1", "", targetFormId));
        }
        view.invokeOperation(OPT_SAVEANDNEW);
        this.getView().sendFormAction(view);
    }

    private void add() {
        // Same gates as saveAndNewData, but for the new operation; a missing new operation throws
        // a KDException naming the form.
        String targetFormId = this.getPageCache().get(TARGET_FORM_ID);
        IFormView view = this.getTargetView();
        if (view == null) {
            return;
        }
        String appid = this.getAppIdFromCache();
        String formid = this.getPageCache().get(TARGET_FORM_ID);
        //权限
        boolean hasPerm = NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.input, appid, formid);
        if (!hasPerm) {
            getView().showErrorNotification("权限不足");
            return;
        }
        String entityTypeId = FormMetadataCache.getFormConfig(targetFormId).getEntityTypeId();
        Map<String, Object> operate = EntityMetadataCache.getDataEntityOperate(entityTypeId, OPT_NEW);
        if (operate == null) {
            throw new KDException(ResManager.loadKDString("%s 业务对象未配置新建操作", "ApiSave_2", "", targetFormId));
        }
        view.invokeOperation(OPT_NEW);
        this.getView().sendFormAction(view);
    }

    private void saveAndCopy() {
        // The copy operation runs only after the configured save succeeds; the bill's actions are
        // forwarded whether or not it did.
        String targetFormId = this.getPageCache().get(TARGET_FORM_ID);
        IFormView view = this.getTargetView();
        if (view == null) {
            return;
        }
        String appid = this.getAppIdFromCache();
        String formid = this.getPageCache().get(TARGET_FORM_ID);
        //权限
        boolean hasPerm = NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.input, appid, formid);
        if (!hasPerm) {
            getView().showErrorNotification("权限不足");
            return;
        }
        String entityTypeId = FormMetadataCache.getFormConfig(targetFormId).getEntityTypeId();
        Operations operations = EntityMetadataCache.getDataEntityOperations(entityTypeId);
        String save = operations.getSave();
        if (StringUtils.isBlank(save)) {
            throw new KDException(ResManager.loadKDString("%s 业务对象未配置保存操作", "ApiSave_0", "", targetFormId));
        }
        OperationResult operationResult = view.invokeOperation(save);
        if (operationResult.isSuccess()) {
            view.invokeOperation(OPERATE_KEY_COPY);
        }
        this.getView().sendFormAction(view);
    }

    private void copy() {
        // Copy needs input permission, since it produces a new record.
        IFormView view = this.getTargetView();
        if (view == null) {
            return;
        }
        String appid = this.getAppIdFromCache();
        String formid = this.getPageCache().get(TARGET_FORM_ID);
        //权限
        boolean hasPerm = NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.input, appid, formid);
        if (!hasPerm) {
            getView().showErrorNotification("权限不足");
            return;
        }

        //如果是查看态需要改变状态
        OperationStatus targetOperationStatus = getTargetOperationStatus();
        // A bill shown in VIEW has its nocode status switched to ADDNEW before copying.
        // cacheFormShowParameter writes the changed parameter back to the view, so the status
        // change is kept.
        if (targetOperationStatus == OperationStatus.VIEW) {
            NoCodeBillShowParameter noCodeBillShowParameter = (NoCodeBillShowParameter) view.getFormShowParameter();
            noCodeBillShowParameter.setNocodeBillStatus(OperationStatus.ADDNEW);
            view.cacheFormShowParameter();
        }
        // Throws, asking for republication, when the entity lacks a copy operation.
        String entityTypeId = FormMetadataCache.getFormConfig(formid).getEntityTypeId();
        Map<String, Object> operate = EntityMetadataCache.getDataEntityOperate(entityTypeId, OPERATE_KEY_COPY);
        if(operate == null){
            throw new KDException("表单需要重新发布");
        }
        view.invokeOperation(OPERATE_KEY_COPY);
        this.getView().sendFormAction(view);
    }

    private void del() {
        // Delete permission is checked before the lock. A locked record shows an error and sets
        // the container back to VIEW without deleting.
        IFormView view = this.getTargetView();
        if (view == null) {
            return;
        }
        String appid = this.getAppIdFromCache();
        String formid = this.getPageCache().get(TARGET_FORM_ID);
        //权限
        boolean hasPerm = NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.delete, appid, formid);
        if (!hasPerm) {
            getView().showErrorNotification("权限不足");
            return;
        }
        WfConsts.WfLockStatusEnum wfLockStatus = getWfLockStatus();
        if (wfLockStatus == WfConsts.WfLockStatusEnum.LOCKED) {
            getView().showErrorNotification("流程锁定中，不可删除");
            getView().setStatus(OperationStatus.VIEW);
            return;
        }
        // The bill's actions are forwarded regardless of outcome, and the container window is
        // closed only after a successful delete.
        OperationResult operationResult = view.invokeOperation(OPERATE_KEY_DELETE);
        this.getView().sendFormAction(view);
        if (operationResult.isSuccess()) {
            Map<String, Object> arg = new HashMap<>(1);
            arg.put("pageId", this.getView().getPageId());
            this.getView().getService(IClientViewProxy.class).addAction("closeWindow", arg);
        }
    }


    private void edit() {
        /*
        更新单据容器、单据 状态、重载数据，权限重新校验；
         */
        IFormView view = this.getTargetView();
        if (view == null) {
            return;
        }

        // The input user may edit without edit permission; everyone else needs it in the
        // permission-check app.
        String appid = this.getPermCheckAppId();
        String formid = this.getPageCache().get(TARGET_FORM_ID);

        boolean isCurrentInputUser = isCurrentInputUser();
        //权限
        boolean hasPerm = (isCurrentInputUser) || NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.edit, appid, formid);
        if (!hasPerm) {
            getView().showErrorNotification("权限不足");
            return;
        }

        //流程锁定判断
        WfConsts.WfLockStatusEnum wfLockStatus = getWfLockStatus();
        getContainerOperationStatus();
        // A locked record shows the lock message, forces the container into VIEW and leaves the
        // bill untouched.
        if (wfLockStatus == WfConsts.WfLockStatusEnum.LOCKED) {
            getView().showErrorNotification(WF_LOCK_MESSAGE);
            getView().setStatus(OperationStatus.VIEW);
            return;
        }
        // 修改单据的显示参数为编辑态
        NoCodeBillShowParameter noCodeBillShowParameter = (NoCodeBillShowParameter) view.getFormShowParameter();
        noCodeBillShowParameter.setStatus(OperationStatus.EDIT);
        noCodeBillShowParameter.setBillStatus(BillOperationStatus.EDIT);
        noCodeBillShowParameter.setNocodeBillStatus(OperationStatus.EDIT);
        view.cacheFormShowParameter();

        //清理view的显示参数
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        // Dropping any queued setFormStatus action keeps an earlier status push from overriding
        // the EDIT status set below.
        clientViewProxy.removeAction("setFormStatus");

        // 容器更新为编辑态
        this.getView().setStatus(OperationStatus.EDIT);

        // The bill is reloaded before its view status is set to EDIT and its actions are
        // forwarded.
        this.reloadBill(view, appid, formid);
        view.setStatus(OperationStatus.EDIT);

        this.getView().sendFormAction(view);
    }

    private void reloadBill(IFormView view, String appid, String formid) {
        // Loading and the after-load plugin event run between beginInit and endInit. The casts
        // assume a bill model and a bill plugin proxy. The pk comes from the page cache and may be
        // null.
        IBillModel billModel = (IBillModel) view.getModel();
        billModel.beginInit();
        Object pkId = this.getPkId();
        billModel.setPKValue(pkId);
        billModel.load(pkId);

        BillViewPluginProxy plugin = (BillViewPluginProxy) view.getService(FormViewPluginProxy.class);
        plugin.fireAfterLoadData(new EventObject(view));
        billModel.endInit();

        // Button states are pushed to the bill's parent view as EDIT, which only has an effect for
        // nested containers.
        setButtonStatus(OperationStatus.EDIT.toString(), view.getParentView());
        //隐藏字段权限
        Set<String> hides = NoCodePermHelper.getNoViewFieldPermSet(appid, formid);
        if (!hides.isEmpty()) {
            String fields = String.join(",", hides);
            List<Map<String, String>> args = Collections.singletonList(Maps.of("k", fields, "v", "1"));
            IClientViewProxy proxy = view.getService(IClientViewProxy.class);
            proxy.addAction("setControlState", args);
        }
        view.updateView();
    }

    @Override
    public void afterBindData(EventObject e) {
        long startTime = System.currentTimeMillis();
        // Missing target form id or an unknown app id throws, so no bill is opened.
        String targetFormId = this.getTargetFormId();
        if (StringUtils.isBlank(targetFormId)) {
            throw new KDBizException("need targetFormId param");
        }
        // The target form id is cached first, because getAppIdFromCache and the click handlers
        // read it back from the page cache.
        this.getPageCache().put(TARGET_FORM_ID, targetFormId);
        String appId = MetadataDao.getAppIdByFormId(targetFormId);
        if (StringUtils.isBlank(appId)) {
            throw new KDBizException(ResManager.loadKDString("表单：%s 不存在，可能已被删除",
                    "NoCodeFormDesignerPlugin_form_not_exist",
                    BOS_NOCODE_FORMPLUGIN,
                    targetFormId));
        }

        // Must run before getWfLockStatus and getContainerOperationStatus, both of which read the
        // pk id from the page cache. A pk error is shown, and nothing further is set up or opened.
        String pkIdError = checkAndCachePkId(targetFormId);
        if (StringUtils.isNotBlank(pkIdError)) {
            this.getView().showErrorNotification(pkIdError);
            return;
        }

        this.getPageCache().put(APPID, appId);
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);

        // 流程数据锁定判断
        WfConsts.WfLockStatusEnum wfLockStatus = getWfLockStatus();
        // 记录下流程状态，到视图
        this.getView().getPageCache().put("wflock", wfLockStatus.getCode());

        OperationStatus operationStatus = getContainerOperationStatus();

        // An EDIT record that is locked drops to VIEW with a tip, unless it is opened as a user
        // task.
        if (wfLockStatus == WfConsts.WfLockStatusEnum.LOCKED && (operationStatus == OperationStatus.EDIT)  && !isUserTask()) {
            operationStatus = OperationStatus.VIEW;
            this.getView().showTipNotification(WF_LOCK_MESSAGE);
        }

        // 如果提交的有用户ID，且该用户不是当前操作用户，则单据状态为查看
        String userTaskCurrentUserId = getUserTaskCurrentUserId();
        boolean isCurrentInputUser = isCurrentInputUser();
        long uid = RequestContext.get().getCurrUserId();
        // When an input user is given but is not the current user, the container is shown in VIEW
        // whatever the earlier checks decided.
        if (StringUtils.isNotBlank(userTaskCurrentUserId) && !isCurrentInputUser) {
            LOG.info(String.format("录入人：%s 当前用户：%s", userTaskCurrentUserId, uid));
            operationStatus = OperationStatus.VIEW;
        }

        // Any queued setFormStatus action is dropped before the final status is set on the
        // container.
        clientViewProxy.removeAction("setFormStatus");
        this.getView().setStatus(operationStatus);

        long startTimePerm = System.currentTimeMillis();
        //单据权限鉴定
        boolean hasPerm = isCurrentInputUser || checkPermAfterBindData(operationStatus);
        long endTimePerm = System.currentTimeMillis();

        if (!hasPerm) {
            this.getView().showErrorNotification("权限不足");
            return;
        }

        if (operationStatus == OperationStatus.VIEW) {
            this.getView().setVisible(false, OPERATE_PANEL);
        }

        Object pkId = getPkId();
        // The bill opens with the final status and the cached pk id, which is null for a new bill.
        showBillForm(targetFormId, pkId, operationStatus, appId);

        long endTime = System.currentTimeMillis();
        // Logs three durations in milliseconds: from the start to the permission check, the
        // permission check itself, and from after it to the end.
        LOG.info(String.format("nocode: afterBindData time- start2Perm:%s perm:%s perm2End:%s", (startTimePerm - startTime), (endTimePerm - startTimePerm), (endTime - endTimePerm)));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Copies nested, nestedType, saveCallbackProps, controlKey and the share id from the
        // request and show parameters into the page cache, where callBack and setButtonStatus read
        // them. nestedType is stored only for nested containers. The casts assume Boolean and
        // String values.
        this.getView().getPageCache().put("noCodeShareId", getShareId());
        boolean nested = (Boolean)this.getView().getFormShowParameter().getCustomParams().getOrDefault("nested", false);
        this.getView().getPageCache().put("nested", String.valueOf(nested));
        if (nested) {
            String nestedType = (String)this.getView().getFormShowParameter().getCustomParams().getOrDefault("nestedType", "");
            this.getView().getPageCache().put("nestedType", nestedType);
        }

        String saveCallbackProps = (String)this.getView().getFormShowParameter().getCustomParams().getOrDefault("saveCallbackProps", "");
        this.getView().getPageCache().put("saveCallbackProps", saveCallbackProps);
        String controlKey = (String)this.getView().getFormShowParameter().getCustomParams().getOrDefault("controlKey", "");
        this.getView().getPageCache().put("controlKey", controlKey);
        FormShowParameter containerShowParameter = this.getView().getFormShowParameter();
        // The raw Status parameter sets the initial toolbar state before afterBindData works out
        // the final status.
        String status = (String)containerShowParameter.getCustomParam(STATUS);
        this.setButtonStatus(status, this.getView());
    }

    private void setButtonStatus(String operationStatus, IFormView view) {
        // Only nested containers change their buttons. Hidden keys are sent with "4" and the rest
        // of save, edit and submit with "1", all in one setControlState action on the given view.
        boolean nested = Boolean.parseBoolean(this.getView().getPageCache().get("nested"));
        if (nested) {
            HashSet<String> hides = new HashSet<>();
            HashSet<String> all = Sets.newHashSet(BTN_EDIT, BTN_SAVE, BTN_SUBMIT);
            String appid = this.getPermCheckAppId();
            String formid = this.getTargetFormId();
            FormShowParameter containerShowParameter = this.getView().getFormShowParameter();
            String userTaskBusinessKey = getUserTaskBusinessKey();
            // The pk used for the data permission check is the workflow business key when present,
            // otherwise the pkId custom parameter; it may be null for a new bill.
            String sPkId;
            if (StringUtils.isNotBlank(userTaskBusinessKey)) {
                sPkId = userTaskBusinessKey;
            } else {
                sPkId = (String) containerShowParameter.getCustomParam(TARGET_PK_ID);
            }

            // A null or unknown status hits no case, so all three buttons are sent with "1". EDIT
            // hides edit and submit, VIEW hides save and submit, and ADDNEW hides edit and save,
            // which leaves only submit.
            switch (Objects.toString(operationStatus, "").toUpperCase()) {
                case "EDIT":
                    hides.add(BTN_EDIT);
                    hides.add(BTN_SUBMIT);
                    break;
                case "VIEW":
                    hides.add(BTN_SAVE);
                    hides.add(BTN_SUBMIT);
                    // In VIEW the edit button is also hidden for shared access, or when edit
                    // function permission or data permission on the pk is missing.
                    boolean share = (Boolean)this.getView().getFormShowParameter().getCustomParams().getOrDefault("share", false);
                    if (share) {
                        hides.add(BTN_EDIT);
                    }

                    boolean hasPerm = NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.edit, appid, formid) && NoCodePermHelper.checkDataPermInNoCode(appid, formid, sPkId);
                    if (!hasPerm) {
                        hides.add(BTN_EDIT);
                    }
                    break;
                case "ADDNEW":
                    hides.add(BTN_EDIT);
                    hides.add(BTN_SAVE);
            }

            IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
            List<Map<String, String>> args = hides.stream().map(s -> Maps.of("k", s, "v", "4")).collect(Collectors.toList());
            all.removeAll(hides);
            all.stream().map(s -> Maps.of("k", s, "v", "1")).forEach(args::add);
            clientViewProxy.addAction("setControlState", args);
        }
    }

    private void showBillForm(String targetFormId, Object pkId, OperationStatus operationStatus, String appId) {
        // The bill gets the same status as both standard and nocode status, the app id as
        // checkRightAppId, and iscopy set to true, and it opens in the content panel inside the
        // container.
        NoCodeBillShowParameter parameter = new NoCodeBillShowParameter();
        parameter.setFormId(targetFormId);
        parameter.setStatus(operationStatus);
        parameter.setNocodeBillStatus(operationStatus);
        parameter.setAppId(appId);
        parameter.setPkId(pkId);

        parameter.setCustomParam("checkRightAppId", appId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(CONTENT_PANEL);
        parameter.getCustomParams().put("iscopy", true);

        //父应用ID复制
        if (this.getView().getFormShowParameter().getCustomParams().containsKey("parentAppId")) {
            Object parentAppId = this.getView().getFormShowParameter().getCustomParams().get("parentAppId");
            parameter.setCustomParam("parentAppId", parentAppId);
        }
        boolean nested = (Boolean)this.getView().getFormShowParameter().getCustomParams().getOrDefault("nested", false);
        parameter.setCustomParam("nested", nested);
        boolean skip = (Boolean)this.getView().getFormShowParameter().getCustomParams().getOrDefault("skip", false);
        parameter.setCustomParam("skip", skip);

        // The "close" callback lets closedCallBack close this container when the bill closes.
        CloseCallBack closeCallBack = new CloseCallBack(this, "close");
        parameter.setCloseCallBack(closeCallBack);

        // The page id is read from the parameter and cached before showForm, so getTargetView can
        // find the bill afterwards.
        String pageId = parameter.getPageId();
        this.getPageCache().put(TARGET_FORM_PAGE_ID, pageId);
        this.getView().showForm(parameter);
    }

    private String checkAndCachePkId(String targetFormId) {
        // Returns an error text or null. A blank pk is treated as add-new and nothing is cached; a
        // non-numeric pk or one not found in the real bill entity gives the not-found text. For
        // example, "abc" fails at once, while "1001" is cached only if that record exists.
        FormShowParameter containerShowParameter = this.getView().getFormShowParameter();
        String sPkId;
        String userTaskBusinessKey = getUserTaskBusinessKey();
        // 流程表单处理
        if (StringUtils.isNotBlank(userTaskBusinessKey)) {
            sPkId = userTaskBusinessKey;
        } else {
            sPkId = (String) containerShowParameter.getCustomParam(TARGET_PK_ID);
        }

        if (StringUtils.isBlank(sPkId)) {
            return null;
        }

        if (!StringUtils.isNumeric(sPkId)) {
            return "数据不存在";
        }

        // 业务实体
        String formNumber = NcEntityTypeUtil.getRealBillEntityNumber(targetFormId);
        //判断是否存在
        if (!QueryServiceHelper.exists(formNumber, Long.parseLong(sPkId))) {
            return "数据不存在";
        }
        this.getPageCache().put(TARGET_PK_ID, sPkId);
        return null;
    }

    /**
     * 获取目标表单id，流程任务中取用户任务节点的表单
     */
    protected String getTargetFormId() {
        //提交是根据具体用户任务节点的表单
        String userTaskActivityId = getUserTaskActivityId();
        // With a user-task activity id the form comes from the workflow node, and the targetFormId
        // parameter is ignored; the result is null when no matching node exists.
        String formId;
        if (StringUtils.isNotBlank(userTaskActivityId)) {
            formId = getFormIdFromUserTaskActivity(userTaskActivityId);
        } else {
            FormShowParameter containerShowParameter = this.getView().getFormShowParameter();
            formId = (String) containerShowParameter.getCustomParam(TARGET_FORM_ID);
        }
        return formId;
    }

    protected String getFormIdFromUserTaskActivity(String userTaskActivityId) {
        // Null when no user-input node matches the activity id.
        NoCodeWfNodeUserInput userTaskActivityNode = getUserTaskActivityNode(userTaskActivityId);
        if(userTaskActivityNode == null){
            return null;
        }else {
            return userTaskActivityNode.getFormId();
        }
    }

    protected NoCodeWfNodeUserInput getUserTaskActivityNode(String userTaskActivityId) {
        // The first call parses the process definition and caches the node as JSON in the page
        // cache; later calls deserialize it from there. Missing procInstId, or a definition
        // without data, throws a KDBizException.
        String noCodeWfNodeUserInputStr = this.getPageCache().get("NoCodeWfNodeUserInput");
        if (StringUtils.isNotBlank(noCodeWfNodeUserInputStr)) {
            return SerializationUtils.fromJsonString(noCodeWfNodeUserInputStr, NoCodeWfNodeUserInput.class);
        }
        String procInstId = this.getProcInstId();
        if (StringUtils.isBlank(procInstId)) {
            throw new KDBizException("need procInstId param");
        }
        // A non-numeric process instance id throws NumberFormatException here.
        long lProcInstId = Long.parseLong(procInstId);

        ProcessModel procModel = new ProcessModel();

        ProcessDefinitionInfo procDefInfo = NoCodeWorkflowServiceHelper.getProcessDefinitionInfoByProcInstId(lProcInstId);
        String entityId = procDefInfo.getEntityId();
        procModel.setEntityId(entityId);
        // The app id is resolved from the definition's entity id.
        String appIdByFormId = MetadataDao.getAppIdByFormId(entityId);
        procModel.setAppId(appIdByFormId);
        procModel.setData(procDefInfo.getData());
        if (StringUtils.isBlank(procModel.getData())) {
            throw new KDBizException("获取流程定义模型失败：" + procDefInfo.getId());
        }
        Map<String, Object> loadModel = (Map<String, Object>) SerializationUtils.fromJsonString(procModel.getData(), Map.class);
        NoCodeWfMetaData noCodeWfMetaData = NoCodeWfMetaHelper.deserializeFromMap(loadModel, null);
        // Picks the first user-input node whose id matches the activity id, ignoring case.
        NoCodeWfNodeUserInput node = noCodeWfMetaData.getNodes()
                .stream()
                .filter(NoCodeWfNodeUserInput.class::isInstance)
                .map(NoCodeWfNodeUserInput.class::cast)
                .filter(u -> u.getId().equalsIgnoreCase(userTaskActivityId))
                .findFirst().orElse(null);
        this.getPageCache().put("NoCodeWfNodeUserInput", SerializationUtils.toJsonString(node));
        if (node != null) {
            // The node's input content is cached separately, and only when a node was found.
            this.getPageCache().put("NoCodeWfNodeUserInputContent", SerializationUtils.toJsonString(node.getInputContent()));
        }
        return node;
    }

    /**
     * 流程实例id
     */
    protected String getProcInstId() {
        FormShowParameter containerShowParameter = this.getView().getFormShowParameter();
        return (String)containerShowParameter.getCustomParam("procInstId");
    }

    /**
     * 用户任务的录入人id
     */
    protected String getUserTaskCurrentUserId() {
        FormShowParameter containerShowParameter = this.getView().getFormShowParameter();
        return (String)containerShowParameter.getCustomParam("userTaskCurrentUserId");
    }

    /**
     * 通过流程相关参数获取任务id
     */
    protected String getTaskId() {
        String procInstId = getProcInstId();
        String userTaskActivityId = getUserTaskActivityId();
        String userTaskBusinessKey = getUserTaskBusinessKey();
        // A task id is looked up only when the process instance, business key and activity id are
        // all non-empty, and only for the current user; otherwise an empty string is returned.
        if (StringUtils.isNotEmpty(procInstId)
                && StringUtils.isNotEmpty(userTaskBusinessKey)
                && StringUtils.isNotEmpty(userTaskActivityId)) {
            return NoCodeWorkflowServiceHelper.getTaskIdByProcessInstanceIdAndActivityIdAndUserId(Long.valueOf(procInstId), userTaskActivityId, RequestContext.get().getCurrUserId())+"";
        } else {
            return "";
        }
    }

    protected String getUserTaskActivityId() {
        FormShowParameter containerShowParameter = this.getView().getFormShowParameter();
        String userTaskActivityId = (String)containerShowParameter.getCustomParam("userTaskActivityId");
        // The literal "undefined", in any case, is treated as absent and returns null.
        if(UNDEFINED.equalsIgnoreCase(userTaskActivityId)){
            return null;
        }
        return userTaskActivityId;
    }

    private boolean isUserTask() {
        String userTaskActivityId = getUserTaskActivityId();
        // A request counts as a user task when its activity id is non-blank.
        return StringUtils.isNotBlank(userTaskActivityId);
    }

    protected String getUserTaskBusinessKey() {
        FormShowParameter containerShowParameter = this.getView().getFormShowParameter();
        String userTaskBusinessKey = (String)containerShowParameter.getCustomParam("userTaskBusinessKey");
        // As with the activity id, "undefined" becomes null.
        if(UNDEFINED.equalsIgnoreCase(userTaskBusinessKey)){
            return null;
        }
        return userTaskBusinessKey;
    }

    protected Object getPkId() {
        // Blank means a new bill and returns null. Cached values are numeric strings from
        // checkAndCachePkId or the saved pk written by saveData, and parseLong throws on anything
        // else.
        String sPkId = this.getPageCache().get(TARGET_PK_ID);
        if (StringUtils.isBlank(sPkId)) {
            return null;
        }
        return Long.parseLong(sPkId);
    }

    /**
     * 当前数据的锁定状态
     */
    protected WfConsts.WfLockStatusEnum getWfLockStatus() {
        // Recomputed on each call from the current target form id and cached pk, which may be
        // null.
        String targetFormId = getTargetFormId();
        Object pkId = getPkId();
        return WfProcessUtils.getWfLockStatus(targetFormId, pkId);
    }

    /**
     * 容器单据状态
     */
    protected OperationStatus getContainerOperationStatus() {
        FormShowParameter containerShowParameter = this.getView().getFormShowParameter();
        // Examples: Status "View" gives VIEW; pk 1001 cached with no Status gives EDIT; pk cached
        // with Status "copy" gives ADDNEW; no pk gives ADDNEW.
        String status = (String)containerShowParameter.getCustomParam(STATUS);
        if (StringUtils.isNotBlank(status) && STATUS_VIEW.equalsIgnoreCase(status)) {
            return OperationStatus.VIEW;
        }
        if (!Objects.isNull(getPkId()) && !STATUS_COPY.equalsIgnoreCase(status)) {
            return OperationStatus.EDIT;
        }
        return OperationStatus.ADDNEW;
    }

    /**
     * 目标单据 状态
     */
    protected OperationStatus getTargetOperationStatus() {
        // Reads the bill's own show parameter, which copy and edit change, so it can differ from
        // the container status; it returns VIEW if the bill view is gone.
        IFormView view = this.getTargetView();
        if (view == null) {
            return OperationStatus.VIEW;
        }

        FormShowParameter showParameter = view.getFormShowParameter();
        return showParameter.getStatus();
    }

    protected boolean checkPermAfterBindData(OperationStatus operationStatus) {
        // Process-instance requests and template apps skip permission checks. VIEW passes with a
        // view share, or with view function permission plus data permission on the pk. ADDNEW
        // passes with an add share or input permission. EDIT needs edit permission plus data
        // permission, and any other status passes.
        String procInstId = getProcInstId();
        if (StringUtils.isNotBlank(procInstId)) {
            // 审批流数据，不做权限判断
            return true;
        }
        String appid = this.getPermCheckAppId();

        if (NoCodeTemplateUtil.queryTemplateAppIds().contains(appid)){
            // 应用的模板不作权限控制
            return true;
        }
        String formid = this.getTargetFormId();
        String shareId = this.getShareId();

        if (operationStatus == OperationStatus.VIEW) {
            if (NoCodePermHelper.isShare(appid, formid, shareId) && NoCodePermHelper.isViewShare(shareId)) {
                return true;
            }
            return NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.view, appid, formid)
                    && NoCodePermHelper.checkDataPermInNoCode(appid, formid, this.getPkId());
        } else if (operationStatus == OperationStatus.ADDNEW) {
            if (NoCodePermHelper.isShare(appid, formid, shareId) && NoCodePermHelper.isAddShare(shareId)) {
                return true;
            }
            return NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.input, appid, formid);
        } else if (operationStatus == OperationStatus.EDIT) {
            return NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.edit, appid, formid)
                    && NoCodePermHelper.checkDataPermInNoCode(appid, formid, this.getPkId());
        }
        return true;
    }

    private String getShareId() {
        // Parses the share id from the raw query string. For example, "a=1&noCodeShareId=77" gives
        // "77", and "noCodeShareId=77" also gives "77". A query without the name gives null.
        String queryString = RequestContext.get().getQueryString();
        if (!queryString.contains("noCodeShareId")) {
            return null;
        } else if (!queryString.contains("&")) {
            return queryString.split("=")[1];
        } else {
            // Takes the first parameter whose text contains the name, and returns what follows its
            // first "=".
            Optional<String> first = Arrays.stream(queryString.split("&")).filter(s -> s.contains("noCodeShareId")).findFirst();
            return first.isPresent() ? first.get().split("=")[1] : null;
        }
    }

    protected long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Only the "close" action registered in showBillForm closes this container; other actions
        // are ignored.
        String actionId = closedCallBackEvent.getActionId();
        if ("close".equals(actionId)) {
            this.getView().close();
        }

    }

    private boolean isMobile() {
        // Decided by parsing the request's user agent string.
        String userAgent = RequestContext.get().getUserAgent();
        return UserAgentUtils.parseUserAgentString(userAgent).getOperatingSystem().isMobileDevice();
    }


    @Override
    public void onGetControl(OnGetControlArgs e) {
        // Keys with the standard button prefix are left to the platform. Other keys are looked up
        // as business buttons of the target form; when found, the runtime control is bound to the
        // current pk, caption, container view and cached bill page id.
        super.onGetControl(e);
        String key = e.getKey();
        if (key.startsWith(STD_BTN_PREFIX)) {
            return;
        }
        String targetFormId = getTargetFormId();
        // 业务按钮数据
        NoCodeBizButtonAp bizButtonAp = BizButtonUtil.getBizButtonDesignMeta(targetFormId, key);
        if (bizButtonAp != null){
            NoCodeBizButton bizButton = (NoCodeBizButton) bizButtonAp.buildRuntimeControl();
            bizButton.setPkId(getPkId());
            bizButton.setOperationCaption(bizButtonAp.getName().toString());
            bizButton.setView(getView());
            bizButton.setParentPageId(this.getPageCache().get(TARGET_FORM_PAGE_ID));
            e.setControl(bizButton);
        }
    }

    /**
     * Matches the resource key used for the missing-save message in saveData and saveAndCopy.
     */
    public static final String API_SAVE_0 = "ApiSave_0";
    /**
     * Marker compared case-insensitively by getUserTaskActivityId and getUserTaskBusinessKey to
     * treat a parameter as absent.
     */
    public static final String UNDEFINED = "undefined";
}
