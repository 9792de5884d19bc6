/*
 * Tests the workflow designer form end to end. Each test opens the nocode_wfdesigner form through
 * the current session with one custom parameter and drives the nocodewfdesigner control the way
 * the client would, through setContent, designerBarClick, sync, propertyButtonClick and the query
 * methods. It then reads back what the control pushed to the client from the view's client proxy:
 * sent, arg and data take the argument of the last recorded call, and notes collects every call of
 * one name. Shared State is reloaded before each test, so records that one test saves, adds or
 * clears never reach another. Assertions check both the client messages and the State lists
 * (processModels, definitions, instances) that saving writes to.
 */
package kd.bos.nocode.wf.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.bill.OperationStatus;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.ClientViewProxy;
import kd.bos.mvc.FormView;
import kd.bos.mvc.SessionManager;
import kd.bos.nocode.ext.wf.control.NoCodeWfDesigner;
import kd.bos.nocode.ext.wf.control.events.WfDesignerCommonEvent;
import kd.bos.nocode.restapi.api.result.RestApiQueryResult;
import kd.bos.nocode.utils.NoCodeTreeNode;
import kd.bos.nocode.wf.designer.sync.WfModelSync;
import kd.bos.standin.State;

class NoCodeWfDesignerPluginTest {

    /**
     * Reloading before every test resets the models, definitions, instances and grants that
     * earlier tests changed or cleared.
     */
    @BeforeEach
    void loadState() throws Exception {
        State.loadFile(Path.of("example/state.json"));
    }

    /**
     * A null key leaves the form with no custom parameter at all, which is how the
     * missing-model-id case is reached.
     */
    private static FormView open(String key, String value) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("nocode_wfdesigner");
        if (key != null) {
            parameter.setCustomParam(key, value);
        }
        return SessionManager.getCurrent().open(parameter, null);
    }

    private static NoCodeWfDesigner designer(FormView view) {
        return view.getControl("nocodewfdesigner");
    }

    /** The argument of the last call of the designer's client method. */
    private static JSONObject sent(FormView view, String method, int argIndex) {
        // last gives the most recent recorded action of that name, or null if the control never
        // made that call, so a test can assert that nothing was sent.
        ClientViewProxy.Action action = view.getClientProxy().last("nocodewfdesigner." + method);
        // Converting through JSON.toJSON turns whatever bean or map was sent into a JSONObject, so
        // tests can walk it by key.
        return action == null ? null : (JSONObject) JSON.toJSON(action.args.get(argIndex));
    }

    /**
     * Returns null when no node has that id; the content must carry a nodes array or getJSONArray
     * yields null and the stream call fails.
     */
    private static JSONObject node(JSONObject content, String id) {
        return content.getJSONArray("nodes").stream().map(n -> (JSONObject) n)
                .filter(n -> id.equals(n.getString("id"))).findFirst().orElse(null);
    }

    @Test
    void opensModelForDesign() {
        // With wfmodelId, open is called with three arguments: the model content, an object with
        // an expression key, and sync data whose variables are keyed by node id.
        FormView view = open("wfmodelId", "7001");
        JSONObject content = sent(view, "open", 0);
        assertEquals("订单审批", content.getString("name"));
        JSONObject start = node(content, "StartSignalEvent1");
        assertEquals(true, start.getBoolean("published"));
        assertEquals("订单", start.getJSONObject("disp").getString("formId"));
        assertEquals("discount_c1", node(content, "calc1").getJSONArray("outParams").getJSONObject(0).getString("number"));
        assertTrue(sent(view, "open", 1).containsKey("expression"));
        assertEquals("${proc.calc1.ExecuteResult.discount_c1}",
                sent(view, "open", 2).getJSONObject("variables").getJSONArray("calc1").getJSONObject(1).getString("value"));

        // A model whose data holds only empty properties must still open, with id, name and key
        // filled from the record; key comes from its number, new_proc.
        State.list("processModels").add(JSON.parseObject(
                "{id:'7002',name:'新流程',number:'new_proc',appId:'app1',data:{properties:{}}}"));
        JSONObject fresh = sent(open("wfmodelId", "7002"), "open", 0);
        assertEquals(List.of("7002", "新流程", "new_proc"), List.of(fresh.getString("id"), fresh.getString("name"), fresh.getString("key")));
    }

    @Test
    void openingNeedsAModelId() {
        // With no custom parameter the form fails to open with a KDBizException rather than a
        // notification.
        assertEquals("targetFormId is empty", assertThrows(KDBizException.class, () -> open(null, null)).getMessage());
        // An unknown model id does not throw: the form opens, shows an error notification and
        // never calls open on the designer.
        FormView unknown = open("wfmodelId", "404");
        assertEquals("加载流程模型失败", unknown.getClientProxy().last("showErrorNotification").args.get(0));
        assertNull(sent(unknown, "open", 0));
    }

    @Test
    void opensRunningInstanceReadOnly() {
        // The id parameter opens an existing run instead of a model: the view is set to VIEW
        // status, the setFormStatus action is removed, and the first part of the id, 9001, comes
        // back as procInstId.
        FormView view = open("id", "9001-4002");
        assertEquals(OperationStatus.VIEW, view.getStatus());
        assertEquals("setFormStatus", view.getClientProxy().last("removeAction").args.get(0));
        JSONObject content = sent(view, "open", 0);
        assertEquals("9001", content.getString("procInstId"));
        assertEquals("completed", node(content, "StartSignalEvent1").getString("handleStatus"));
        assertEquals("doing", node(content, "userinput1").getString("handleStatus"));
        assertEquals("todo", node(content, "audit1").getString("handleStatus"));
    }

    /** The client posts the designer content, then clicks the bar item. */
    private static void save(FormView view, JSONObject content, Map<String, Object> param) {
        // setContent has to come first, because the save click works on the content the control
        // was last given.
        designer(view).setContent(content);
        designer(view).designerBarClick("save", param);
    }

    private static List<Object> notes(FormView view, String name) {
        // Every matching call is kept in order, and calls without arguments count as "", so
        // argument-less actions such as closeWfSaveLoading can still be counted.
        return view.getClientProxy().getActions().stream().filter(a -> a.name.equals(name))
                .map(a -> a.args.isEmpty() ? "" : a.args.get(0)).collect(Collectors.toList());
    }

    @Test
    void savesAndPublishes() {
        FormView view = open("wfmodelId", "7001");
        JSONObject content = sent(view, "open", 0);
        node(content, "notify1").put("name", "通知负责人（大额）");
        // Renaming only a notify node and saving with an empty param updates definition 6001 in
        // place and shows a single success notification.
        save(view, content, new HashMap<>());
        assertEquals(List.of("更新成功"), notes(view, "showSuccessNotification"));
        assertTrue(State.find("definitions", "id", "6001").toJSONString().contains("通知负责人（大额）"));

        content.put("name", "订单审批（新）");
        // Renaming the model and passing pkid 4001 goes further: it writes version 2 of the
        // definition and starts an instance with businessKey 4001 on it. notes accumulates, so the
        // list then holds three success notifications, one per step across both saves.
        save(view, content, new HashMap<>(Map.of("pkid", "4001")));
        assertEquals(List.of("更新成功", "发布成功", "执行成功"), notes(view, "showSuccessNotification"));
        // The save loading overlay is closed once for each of the two saves.
        assertEquals(2, notes(view, "nocodewfdesigner.closeWfSaveLoading").size());
        assertEquals("订单审批（新）", State.find("processModels", "id", "7001").getString("name"));
        JSONObject version2 = State.find("definitions", "version", 2);
        assertEquals("7001", version2.getString("modelId"));
        assertEquals(version2.getString("id"), State.find("instances", "businessKey", "4001").getString("definitionId"));
        // The preview bar item is not implemented and throws.
        assertThrows(NotImplementedException.class, () -> designer(view).designerBarClick("preview", new HashMap<>()));

        // reopened, the saved model saves again without a new version
        FormView reopened = open("wfmodelId", "7001");
        save(reopened, sent(reopened, "open", 0), new HashMap<>());
        assertEquals(List.of("更新成功"), notes(reopened, "showSuccessNotification"));
    }

    @Test
    void saveStopsOnErrors() {
        FormView view = open("wfmodelId", "7001");
        JSONObject content = sent(view, "open", 0);
        // An empty node name is a validation error. The save stops with an error count, sends the
        // per-node messages through setSyncData keyed by node id, and leaves a single definition
        // in State.
        node(content, "audit1").put("name", "");
        save(view, content, new HashMap<>());
        assertEquals("存在有1条错误，请修复后再发布", view.getClientProxy().last("showErrorNotification").args.get(0));
        assertEquals("名称不能为空", sent(view, "setSyncData", 0).getJSONObject("errors").getJSONArray("audit1").getJSONObject(0).getString("msg"));
        assertEquals(1, State.list("definitions").size());

        node(content, "audit1").put("name", "经理审批");
        // After audit1 is fixed and end1 is blanked, the one error comes back under
        // StartSignalEvent1, not end1.
        node(content, "end1").put("name", "");
        content.put("name", "订单审批（新）");
        save(view, content, new HashMap<>());
        assertEquals(List.of("存在有1条错误，请修复后再发布", "存在有1条错误，请修复后再发布"), notes(view, "showErrorNotification"));
        assertEquals("节点名称不能为空",
                sent(view, "setSyncData", 0).getJSONObject("errors").getJSONArray("StartSignalEvent1").getJSONObject(0).getString("msg"));
        // The loading overlay is closed after each failed save as well.
        assertEquals(2, notes(view, "nocodewfdesigner.closeWfSaveLoading").size());

        // With every grant removed, saving throws a KDBizException before any validation message
        // is shown.
        State.list("grants").clear();
        assertEquals("权限不足", assertThrows(KDBizException.class, () -> save(view, content, new HashMap<>())).getMessage());
    }

    @Test
    void syncsVariablesAndErrorsOfAskedNodes() {
        FormView view = open("wfmodelId", "7001");
        // Before any content has been set, sync sends no setSyncData at all.
        designer(view).sync(List.of("notify1"), List.of(), List.of());
        assertNull(sent(view, "setSyncData", 0));

        JSONObject content = sent(view, "open", 0);
        designer(view).setContent(content);
        designer(view).sync(List.of(), List.of("errors"), List.of());
        // calcErrorCount over the sync data is 0 because every reference in the model as loaded
        // resolves.
        assertEquals(0, WfModelSync.calcErrorCount(sent(view, "setSyncData", 0)), "valid references of the unchanged model");
        // A model reference to a field the form lacks gives an error only on the node asked for,
        // with the message ending in a newline.
        node(content, "notify1").put("content", "${model.nothing}");
        designer(view).setContent(content);
        designer(view).sync(List.of("notify1"), List.of("errors"), List.of());
        JSONObject errors = sent(view, "setSyncData", 0).getJSONObject("errors");
        assertEquals(Set.of("notify1"), errors.keySet());
        assertEquals("失效的引用：${model.nothing}\n", errors.getJSONArray("notify1").getJSONObject(0).getString("msg"));

        designer(view).sync(List.of("calc1"), List.of("variables"), List.of());
        JSONObject variables = sent(view, "setSyncData", 0).getJSONObject("variables");
        assertEquals(Set.of("calc1"), variables.keySet());
        // The variable title is the type label in brackets followed by the calculation's variable
        // name.
        assertEquals("[数字]折后金额", variables.getJSONArray("calc1").getJSONObject(1).getString("title"));
    }

    @Test
    void offersResultOfNodeAddedInDesign() {
        FormView view = open("wfmodelId", "7001");
        JSONObject content = sent(view, "open", 0);
        // calc2 exists only in the designer content and has never been saved, yet its result must
        // be offered as a variable. update1 is moved under calc2 so that calc2 sits between calc1
        // and update1.
        content.getJSONArray("nodes").add(JSON.parseObject("{type:'calculate',id:'calc2',itemId:'calc2',parentId:'calc1',name:'计算单价',"
                + "setting:[{calcId:'c2',updateModel:false,customVarName:'折扣单价',customVarType:'number',assignment:'price',expression:'${model.amount}*0.8@@金额*0.8'}]}"));
        node(content, "update1").put("parentId", "calc2");
        designer(view).setContent(content);
        designer(view).sync(List.of("calc2"), List.of("variables"), List.of());
        assertEquals("[数字]折扣单价", sent(view, "setSyncData", 0).getJSONObject("variables").getJSONArray("calc2").getJSONObject(1).getString("title"));

        // The result variable is named from the calculation's assignment and calcId: assignment
        // price with calcId c2 gives price_c2, the same way discount_c1 belongs to calc1.
        node(content, "notify1").put("content", "单价${proc.calc2.ExecuteResult.price_c2}");
        save(view, content, new HashMap<>());
        assertEquals(List.of("发布成功"), notes(view, "showSuccessNotification"));
    }

    /** The first argument of the last call of the designer's client method, as sent. */
    private static Object arg(FormView view, String method) {
        // Assumes the method was called; with no recorded call, last returns null and this throws.
        return view.getClientProxy().last("nocodewfdesigner." + method).args.get(0);
    }

    private static List<String> values(Object list, String key) {
        // A round trip through a JSON string lets beans, maps and tree nodes alike be read as
        // JSONObjects by key.
        return JSON.parseArray(JSON.toJSONString(list)).stream().map(o -> ((JSONObject) o).getString(key)).collect(Collectors.toList());
    }

    @Test
    void picksReferenceBills() {
        FormView view = open("wfmodelId", "7001");
        // The refbillProps button lists the properties of the referenced form f_customer, here
        // billno and name.
        designer(view).propertyButtonClick("f_customer", "refbillProps", new HashMap<>());
        assertEquals(List.of("billno", "name"), values(arg(view, "setRefbillProps"), "id"));
        // On the currentApp tab, the value filters forms of the current app by their name, leaving
        // only f_customer.
        designer(view).propertyButtonClick("formId", "", new HashMap<>(Map.of("tab", "currentApp", "value", "客")));
        assertEquals(List.of("f_customer"), values(((JSONObject) arg(view, "setRefBillData")).get("data"), "id"));
        designer(view).propertyButtonClick("billEntityId", "refbilltype", new HashMap<>(Map.of("showTree", "true")));
        // With showTree set, the reply is a NoCodeTreeNode; only the texts of its direct children
        // are checked.
        assertEquals(List.of("销售管理", "人事管理", "人员", "部门"), values(((NoCodeTreeNode) arg(view, "setRefBillTreeData")).getChildren(), "text"));
    }

    @SuppressWarnings("unchecked")
    private static RestApiQueryResult data(FormView view, String method) {
        return (RestApiQueryResult) ((Map<String, Object>) arg(view, method)).get("data");
    }

    @Test
    @SuppressWarnings("unchecked")
    void queriesFormsThroughTheRestApi() {
        FormView view = open("wfmodelId", "7001");
        // page_no and page_size page the query, and each filter entry keeps only rows whose field
        // compares as given; amount greater than 100 leaves order 4001.
        designer(view).query("f_order", new HashMap<>(Map.of("page_no", 1, "page_size", 10,
                "filter", List.of(Map.of("fieldName", "amount", "compareType", "greater", "value", "100")))));
        assertEquals(List.of("4001"), values(data(view, "setQuery").getRows(), "id"));
        // The reply echoes the request as a WfDesignerCommonEvent carrying the queried form id.
        assertEquals("f_order", ((WfDesignerCommonEvent) ((Map<String, Object>) arg(view, "setQuery")).get("args")).getFormId());
        designer(view).getFilterItemLook("f_order", new HashMap<>(Map.of("fieldName", "customer")));
        assertEquals(List.of("华东贸易", "北方物流"), values(((Map<String, Object>) arg(view, "filterItemLook")).get("data"), "name"));
        // The order field of f_staff points to another form, and its lookup items are named by
        // that form's display property.
        designer(view).getFilterItemLook("f_staff", new HashMap<>(Map.of("fieldName", "order")));
        assertEquals(List.of("首批订单", "补货"), values(((Map<String, Object>) arg(view, "filterItemLook")).get("data"), "name"), "named by its display property");
        designer(view).listconfig("f_order", new HashMap<>());
        assertEquals(List.of("id", "billno", "title", "amount", "customer", "owner", "dept"),
                values(((Map<String, Object>) arg(view, "setListConfig")).get("data"), "id"));
        // An unknown form sends no setListConfig, so the count stays at the one call made for
        // f_order.
        designer(view).listconfig("f_none", new HashMap<>());
        assertEquals(1, notes(view, "nocodewfdesigner.setListConfig").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void offersParticipantsOfUpstreamNodes() {
        FormView view = open("wfmodelId", "7001");
        JSONObject content = sent(view, "open", 0);
        // the start node on a form of another app names it as "appId,formId"
        node(content, "StartSignalEvent1").put("formId", "app2,f_staff");
        designer(view).setContent(content);
        // The menu for end1 starts with four fixed entries (user, org, org_manager, appRole),
        // followed by one node entry per upstream node on a form. All three node entries carry the
        // start form's number, nc_staff.
        designer(view).participantMenu("end1");
        Object menus = ((Map<String, Object>) arg(view, "approverMenu")).get("data");
        assertEquals(List.of("人员", "部门", "部门负责人", "角色", "开始（员工）", "补充订单（员工）", "回写标题（员工）"), values(menus, "name"));
        assertEquals(List.of("user", "org", "org_manager", "appRole", "node", "node", "node"), values(menus, "type"));
        assertEquals(List.of("nc_staff", "nc_staff", "nc_staff"), values(menus, "formNumber").subList(4, 7));
        // audit1 sees only the nodes above it, so entries 4 and 5 are the start node and
        // userinput1.
        designer(view).participantMenu("audit1");
        assertEquals(List.of("StartSignalEvent1", "userinput1"),
                values(((Map<String, Object>) arg(view, "approverMenu")).get("data"), "id").subList(4, 6));
    }

    private static Map<String, Object> page(int pageNo, int pageSize, String search) {
        Map<String, Object> param = new HashMap<>(Map.of("page_no", pageNo, "page_size", pageSize));
        // search is put separately because Map.of rejects null values, and tests pass a null
        // search.
        param.put("search", search);
        return param;
    }

    @Test
    void queriesParticipantsPagedAndSearched() {
        FormView view = open("wfmodelId", "7001");
        designer(view).queryParticipantData("user", "bos_user", page(1, 10, "张"));
        assertEquals(List.of("张三"), values(data(view, "setQuery").getRows(), "name"));

        // Comparing the open data set count before and after checks that the node query closes
        // every data set it opens.
        int openDataSets = Algo.openDataSets();
        designer(view).queryParticipantData("node", "nc_order", page(1, 3, null));
        assertEquals(openDataSets, Algo.openDataSets(), "every data set closed");
        RestApiQueryResult first = data(view, "setQuery");
        // With a page size of 3 and 4 rows in total, page 1 holds rows 1 to 3 and is not the last
        // page; page 2 holds only the fourth row, dept$org_manager, and is the last.
        assertEquals(List.of("负责人", "负责人的直接上级", "部门"), values(first.getRows(), "name"));
        assertEquals(List.of(4, false), List.of(first.getTotalCount(), first.isLastPage()));
        designer(view).queryParticipantData("node", "nc_order", page(2, 3, null));
        assertEquals(List.of("dept$org_manager"), values(data(view, "setQuery").getRows(), "id"));
        assertTrue(data(view, "setQuery").isLastPage());

        designer(view).queryParticipantData("appRole", "appRole", page(1, 10, "审批"));
        // For appRole, the search text is matched so that only one role is returned; a search with
        // no match gives a total of 0 and a last page.
        assertEquals(List.of("销售经理"), values(data(view, "setQuery").getRows(), "roleName"));
        designer(view).queryParticipantData("appRole", "appRole", page(1, 10, "销售员"));
        assertEquals(List.of("r2"), values(data(view, "setQuery").getRows(), "id"));
        designer(view).queryParticipantData("appRole", "appRole", page(1, 10, "财务"));
        assertEquals(List.of(0, true), List.of(data(view, "setQuery").getTotalCount(), data(view, "setQuery").isLastPage()));
    }

    @Test
    void listsProcessesAFormTriggers() {
        FormView view = open("wfmodelId", "7001");
        // getTriggerProcess lists the processes started from form nc_order; an empty form id sends
        // nothing, so the count stays at one.
        designer(view).getTriggerProcess("nc_order", new HashMap<>());
        assertEquals(List.of("订单审批"), values(arg(view, "setTriggerProcess"), "name"));
        designer(view).getTriggerProcess("", new HashMap<>());
        assertEquals(1, notes(view, "nocodewfdesigner.setTriggerProcess").size());
    }
}
