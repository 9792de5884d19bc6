/*
 * Base for per-cell sync handlers that fill two JSON maps keyed by node id: the variables a node
 * offers and the validation errors it has. Subclasses supply hasVar, genVars and genErrors, while
 * buildVariable and buildError wrap them, building a fresh array per node and skipping empty
 * results during an initial sync. Helpers such as addVar, addNodeNameVar, addErr and
 * addRequiredErr shape each entry as a JSON object with title/value/type or type/msg/prop keys.
 * The constructor takes the shared variables and errors maps from the event's parameter map, so
 * callers must put them there before building a handler.
 */
package kd.bos.nocode.wf.designer.sync;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaHelper;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.nodes.IHasFormId;
import kd.bos.nocode.ext.metadata.wf.nodes.IHasTriggerProcess;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.wf.designer.helper.VariableHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

public abstract class AbstractWfModelSync<T extends NoCodeWfGraphCell> implements IWfModelSync<T> {

    protected static final Log logger = LogFactory.getLog(AbstractWfModelSync.class);

    /**
     * Sync event whose parameter map carries the shared maps and whose isInit flag decides whether
     * empty results are written.
     */
    protected WfDesignerMetaSyncEvent syncArgs;
    /**
     * 低码流程模型元数据
     */
    protected NoCodeWfMetaData ncMetaData;

    protected static final String KEY_NODE_ID = "nodeId";

    protected static final String KEY_VAR = "var";

    /**
     * Brackets a caption before a label, e.g. the caption for text and 节点名称 give [文本]节点名称.
     */
    protected static final String KEY_TITLE_FORMAT = "[%s]%s";

    protected static final String KEY_VALUE_FORMAT = "%s.%s";

    protected static final String KEY_TYPE_TEXT = "text";

    protected static final String KEY_ERRORS = "errors";

    /**
     * Each of these two fields is set only when the event parameters hold the matching key;
     * otherwise it stays null.
     */
    protected JSONObject errors;
    protected JSONObject variables;

    protected WfDesignerCtx ctx;

    public AbstractWfModelSync(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs, NoCodeWfMetaData ncMetaData) {
        this.syncArgs = syncArgs;
        this.ctx = ctx;
        // WfModelSync puts the current maps into the parameters just before building a handler, so
        // these fields refer to the same objects the build methods fill.
        if (this.syncArgs.getParam().containsKey(WfConsts.SyncTypeEnum.VARIABLES.getCode())) {
            variables = (JSONObject)this.syncArgs.getParam().get(WfConsts.SyncTypeEnum.VARIABLES.getCode());
        }
        if (this.syncArgs.getParam().containsKey(WfConsts.SyncTypeEnum.ERRORS.getCode())) {
            errors = (JSONObject)this.syncArgs.getParam().get(WfConsts.SyncTypeEnum.ERRORS.getCode());
        }
        this.ncMetaData = ncMetaData;
    }

    @Override
    public void buildVariable(JSONObject variables, T node) {
        boolean hasV = hasVar(node);
        // During an initial sync a node with no variables writes nothing and keeps any existing
        // entry; otherwise its id maps to a new array, empty when hasVar is false, which replaces
        // the earlier list. A blank id writes nothing.
        if (!hasV && syncArgs.isInit()) {
            return;
        }
        JSONArray fieldVars = new JSONArray();
        if (hasV) {
            genVars(node, fieldVars);
        }
        if (StringUtils.isNotBlank(node.getId())) {
            variables.put(node.getId(), fieldVars);
        }
    }

    protected abstract boolean hasVar(T node);

    protected abstract void genVars(T node, JSONArray fieldVars);

    /**
     * Appends an object with title, value and type to fieldVars and returns it; option is attached
     * only when it is non-null and non-empty. For combo types option is read and rewritten
     * directly, so it is expected to be non-null.
     */
    protected JSONObject addVar(String title, String value, String type, Map<String, Object> option, JSONArray fieldVars, T node) {
        JSONObject fieldVar = new JSONObject();
        fieldVar.put("title", title);
        fieldVar.put("value", value);
        fieldVar.put("type", type);
        if (StringUtils.isNotBlank(type) && type.startsWith("combo")) {
            fixupValueItems(type, option);
        }

        // For a pk variable on a node bound to a form, option gets billEntityId and is created if
        // missing; unless visible is false, the title becomes [form caption]node name的表单记录, e.g.
        // caption A and node N give [A]N的表单记录.
        if ("pk".equalsIgnoreCase(type) && node instanceof IHasFormId) {
            if (option == null) {
                option = new HashMap<>();
            }
            IHasFormId theNode = (IHasFormId)node;
            if (!option.containsKey("visible") || (boolean)option.get("visible")) {
                fieldVar.put("title", String.format(KEY_TITLE_FORMAT, theNode.getTargetFormCaption(), ((NoCodeWfNode) node).getName() + "的表单记录"));
            }
            option.put("billEntityId",theNode.getTargetFormId());
        }
        if (option != null && !option.isEmpty()) {
            fieldVar.put("option", option);
        }
        fieldVars.add(fieldVar);
        return fieldVar;
    }

    /**
     * Replaces option's valueItems with a JSON array of name/value objects for the visible items.
     * When option has none, they come from NcEntityTypeUtil.getSelectItems for the type; a null or
     * empty list leaves option unchanged.
     */
    private void fixupValueItems(String type, Map<String, Object> option) {
        Object valueItemsObj = option.get("valueItems");
        if (valueItemsObj == null) {
            valueItemsObj = NcEntityTypeUtil.getSelectItems(type);
        }
        List<ValueMapItem> valueItems = (List<ValueMapItem>)valueItemsObj;
        if (valueItems == null || valueItems.isEmpty()) {
            return;
        }
        JSONArray items = new JSONArray();
        for (ValueMapItem valueItem : valueItems) {
            if (!valueItem.isItemVisible()) { // 过滤不可见的值项
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("name", valueItem.getName().toString());
            item.put("value", valueItem.getValue());
            items.add(item);
        }
        option.put("valueItems", items);
    }


    /**
     * Adds a text variable whose value is ${proc.X}, with X the name VariableHelper gives for this
     * node id. It returns null and adds nothing when the id is blank, the metadata is null, or no
     * name variable is found.
     */
    protected JSONObject addNodeNameVar(T node, JSONArray fieldVars) {
        if (StringUtils.isBlank(node.getId()) || ncMetaData == null) {
            return null;
        }
        String nodeNameVar = VariableHelper.getNodeNameVar(node.getId(), ctx, ncMetaData);
        if (StringUtils.isBlank(nodeNameVar)) {
            return null;
        }
        JSONObject fieldVar = new JSONObject();
        fieldVar.put("title", String.format(KEY_TITLE_FORMAT, getDataTypeCaption(KEY_TYPE_TEXT), "节点名称"));
        fieldVar.put("value", String.format("${proc.%s}", nodeNameVar));
        fieldVar.put("type", KEY_TYPE_TEXT);
        fieldVars.add(fieldVar);
        return fieldVar;
    }

    @Override
    public void buildError(JSONObject errors, T node) {
        // Blank ids write nothing. During an initial sync a node without errors is skipped;
        // otherwise its id maps to a fresh array, so an empty array clears earlier errors for that
        // node.
        if (StringUtils.isBlank(node.getId())) {
            return;
        }
        JSONArray theErrors = new JSONArray();
        genErrors(node, theErrors);
        if (theErrors.isEmpty() && syncArgs.isInit()) {
            return;
        }
        errors.put(node.getId(), theErrors);
    }
    protected abstract void genErrors(T node, JSONArray errors);

    protected void addErr(String type, String msg, String property, JSONArray errors) {
        JSONObject err = new JSONObject();
        err.put("type", type);
        err.put("msg", msg);
        err.put("prop", property);
        errors.add(err);
    }

    /**
     * The entry is always of type error, and its message is the title followed by 不能为空, e.g. title
     * X gives X不能为空.
     */
    protected void addRequiredErr(String property, String title, JSONArray errors) {
        JSONObject err = new JSONObject();
        err.put("type", "error");
        err.put("msg", String.format("%s%s", title, "不能为空"));
        err.put("prop", property);
        errors.add(err);
    }

    /**
     * Captions for data type codes; getDataTypeCaption returns null for any code not listed here.
     */
    private static final Map<String, String> MAPPING_DICT_DATA_TYPE = new HashMap<>();

    static {
        MAPPING_DICT_DATA_TYPE.put("text", "文本");
        MAPPING_DICT_DATA_TYPE.put("bool", "逻辑");
        MAPPING_DICT_DATA_TYPE.put("date", "日期:年月日");
        MAPPING_DICT_DATA_TYPE.put("time", "日期:时分秒");
        MAPPING_DICT_DATA_TYPE.put("number", "数字");
        MAPPING_DICT_DATA_TYPE.put("person", "人员");
        MAPPING_DICT_DATA_TYPE.put("org", "组织");
    }

    protected String getDataTypeCaption(String dataType) {
        return MAPPING_DICT_DATA_TYPE.get(dataType);
    }

    /**
     * Adds one error when the node's comma-separated trigger process list names this flow's own
     * id, compared ignoring case, because a flow that triggers itself may loop. A match is passed
     * over when ctx records the node inside a gateway, and the scan goes on; the first match that
     * counts adds the error and stops. Nothing is checked when the node, the start node or the
     * list is missing.
     */
    protected void genErrors_TriggerProcess(IHasTriggerProcess node, JSONArray errors) {
        NoCodeWfNodeStart startNode = NoCodeWfMetaHelper.getStartNode(this.ncMetaData);
        if( node == null || startNode == null || StringUtils.isBlank(node.getTriggerProcess())){
            return;
        }
        String nodeId = ((NoCodeWfGraphCell) node).getId();
        String[] procs = node.getTriggerProcess().split(",");
        for (String proc : procs) {
            boolean isSameThis = ncMetaData.getId().equalsIgnoreCase(proc);
            if (isSameThis) {
                String belongToGateway = this.ctx.getBelongToGatewayNode().get(nodeId);
                if (StringUtils.isNotBlank(belongToGateway)) {
                    // 如果在网关节点中,不报错
                    continue;
                }
                addErr("error", "触发流程引用了本流程，可能导致流程无限循环，请检查", "triggerProcess", errors);
                return;
            }
        }
    }

}
