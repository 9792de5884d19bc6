/*
 * Drives the bill container page from start to finish against state reloaded from
 * example/state.json before each test. Tests open nocode_billcontainer with custom params, click
 * its buttons, and then read back the client actions, the bill page it shows and the records held
 * in State. The helpers build on one another: openOrder and open go through openIn, bill follows
 * the latest showForm action to the bill page, model takes that page's BillModel, and last reads
 * the first argument of the latest action with a given name. Because State is reloaded for each
 * test, a test may change grants, perms, operations and instances to reach each error path.
 */
package kd.bos.nocode.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.BillModel;
import kd.bos.mvc.ClientViewProxy;
import kd.bos.mvc.FormView;
import kd.bos.mvc.SessionManager;
import kd.bos.nocode.NoCodeBillShowParameter;
import kd.bos.nocode.ext.form.control.NoCodeBizButton;
import kd.bos.standin.State;

class NoCodeBillContainerPluginTest {

    @BeforeEach
    void load() throws Exception {
        // Reloaded before every test, so changes that one test makes to grants, records or
        // instances never reach the next.
        State.loadFile(Path.of("example/state.json"));
    }

    /** Opens the container with custom params given as name, value pairs. */
    private static FormView open(Object... params) {
        return openIn(null, params);
    }

    /** Opens the container on order 4001, with more custom params. */
    private static FormView openOrder(Object... params) {
        // The fixed pairs come first; for example, openOrder("Status", "view") sets targetFormId
        // f_order, pkId 4001 and then Status view.
        return open(Stream.concat(Stream.of("targetFormId", "f_order", "pkId", "4001"), Stream.of(params)).toArray());
    }

    /** The current user's permissions on f_order. */
    private static JSONArray perms() {
        // Tests remove and add entries here and expect later opens and clicks to see the change,
        // so an entry that later steps need is added back.
        return State.find("grants", "formId", "f_order").getJSONArray("perms");
    }

    private static FormView openIn(FormView parent, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("nocode_billcontainer");
        // Params are read in pairs, name then value, so an odd count fails on the missing value
        // with an index error.
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        // A null parent opens a top-level container; nestedContainersCallBackTheirParent passes a
        // parent view instead.
        return SessionManager.getCurrent().open(parameter, parent);
    }

    /** The bill page the container shows in contentpanel. */
    private static FormView bill(FormView container) {
        // Uses the latest showForm, so after new, copy or edit it finds the bill page shown last;
        // with no showForm, as after an opening error, the result is null.
        ClientViewProxy.Action show = container.getClientProxy().last("showForm");
        return show == null ? null : (FormView) SessionManager.getCurrent().getView((String) show.args.get(2));
    }

    private static Object last(FormView view, String action) {
        ClientViewProxy.Action a = view.getClientProxy().last(action);
        // Returns the first argument of the latest action with that name, or null if the page
        // never sent that action.
        return a == null ? null : a.args.get(0);
    }

    private static JSONObject order(String id) {
        return State.record(State.form("f_order"), id);
    }

    /** A process instance starts running on the record. */
    private static JSONObject lock(String pk) {
        // The save, edit and delete tests treat a running instance whose businessKey is the record
        // pk as locking that record; setting its state to completed lifts the lock.
        JSONObject instance = JSON.parseObject("{'id': '9002', 'entityId': 'f_order', 'state': 'running'}");
        instance.put("businessKey", pk);
        State.list("instances").add(instance);
        return instance;
    }

    private static BillModel model(FormView container) {
        // Fails with a null pointer when no bill was shown, because bill returns null.
        return (BillModel) bill(container).getModel();
    }

    @Test
    void opensTheRecordInContentPanel() {
        FormView container = openOrder();
        // The first two showForm arguments are the target form and the panel it is shown in.
        assertEquals(List.of("f_order", "contentpanel"), container.getClientProxy().last("showForm").args.subList(0, 2));
        FormView bill = bill(container);
        assertEquals(OperationStatus.EDIT, container.getStatus());
        assertEquals(OperationStatus.EDIT, bill.getStatus());
        assertEquals("首批订单", model(container).getValue("title"));

        // Without a pkId, the bill opens as a new record.
        assertEquals(OperationStatus.ADDNEW, bill(open("targetFormId", "f_order")).getStatus());

        // Status view opens the bill read-only and hides the operate panel.
        FormView viewed = openOrder("Status", "view");
        assertEquals(OperationStatus.VIEW, bill(viewed).getStatus());
        assertFalse(viewed.isVisible("operatepanel"));
    }

    @Test
    void openingErrors() {
        // A pkId without targetFormId, and an unknown form id, each throw with a message of its
        // own.
        assertEquals("need targetFormId param", assertThrows(KDBizException.class, () -> open("pkId", "4001")).getMessage());
        assertEquals("表单：f_none 不存在，可能已被删除",
                assertThrows(KDBizException.class, () -> open("targetFormId", "f_none")).getMessage());
        // A pk that is not a number and a pk with no record both end in the same notification,
        // with no bill shown.
        for (String pk : new String[] {"abc", "9999"}) {
            FormView container = open("targetFormId", "f_order", "pkId", pk);
            assertEquals("数据不存在", last(container, "showErrorNotification"));
            assertNull(bill(container));
        }
        // An ownerField grant ties access to the record's owner, and giving 4001 owner 1002 makes
        // the open fail for the current user.
        State.find("grants", "formId", "f_order").put("ownerField", "owner");
        order("4001").put("owner", 1002);
        assertEquals("权限不足", last(openOrder(), "showErrorNotification"));
        // With no grants at all, the open is refused and no bill is shown.
        State.list("grants").clear();
        FormView container = openOrder();
        assertEquals("权限不足", last(container, "showErrorNotification"));
        assertNull(bill(container));
    }

    @Test
    @SuppressWarnings("unchecked")
    void saveAndSubmit() {
        FormView container = openOrder();
        model(container).setValue("title", "改单");
        // Saving an existing record writes to State, sends its pk back and targets the bill page
        // with sendFormAction.
        container.click("btnsave");
        assertEquals("改单", order("4001").getString("title"));
        assertEquals(List.of("4001"), last(container, "setPkId"));
        assertEquals(bill(container).getPageId(), last(container, "sendFormAction"));

        FormView added = open("targetFormId", "f_order");
        model(added).setValue("title", "新单");
        added.click("btnsubmit");
        // setPkId carries a list of pks, and a submitted new record's pk is also kept in the
        // container's page cache.
        String pk = ((List<String>) last(added, "setPkId")).get(0);
        assertEquals("新单", order(pk).getString("title"));
        assertEquals(pk, added.getPageCache().get("pkId"));
    }

    @Test
    void saveChecksLockPermissionAndOperation() {
        FormView none = open("targetFormId", "f_order", "pkId", "9999");
        // A container that showed no bill sends no pk on save.
        none.click("btnsave");
        assertNull(last(none, "setPkId"));

        FormView container = openOrder();
        // Loading a pk that has no record into the model makes save send nothing as well.
        model(container).load(9999L);
        container.click("btnsave");
        assertNull(last(container, "setPkId"));

        // With the real record reloaded, the following saves are stopped in turn by the lock, then
        // the permission, then the missing operation.
        model(container).load("4001");
        JSONObject instance = lock("4001");
        container.click("btnsave");
        assertEquals("流程锁定中，不可编辑", last(container, "showErrorNotification"));
        // Completing the instance lifts the lock, so the next save reaches the permission check.
        instance.put("state", "completed");

        perms().remove("edit");
        container.click("btnsave");
        assertEquals("权限不足", last(container, "showErrorNotification"));
        assertNull(last(container, "setPkId"));
        perms().add("edit");

        // Without a save operation configured, the click throws instead of showing a notification.
        State.obj(State.form("f_order"), "operations").remove("save");
        assertEquals("f_order 业务对象未配置保存操作", assertThrows(KDException.class, () -> container.click("btnsave")).getMessage());
    }

    @Test
    void saveAndNew() {
        FormView container = openOrder();
        model(container).setValue("title", "改单");
        // Save and new stores the edit, then replaces the bill with an empty new one in the same
        // container.
        container.click("btnsaveandnew");
        assertEquals("改单", order("4001").getString("title"));
        assertEquals(OperationStatus.ADDNEW, bill(container).getStatus());
        assertNull(model(container).getPKValue());
        assertEquals(bill(container).getPageId(), last(container, "sendFormAction"));
    }

    @Test
    void newOpensAnEmptyRecord() {
        FormView container = openOrder();
        // New changes nothing in State: the stored record keeps its saved title.
        container.click("btnnew");
        assertEquals(OperationStatus.ADDNEW, bill(container).getStatus());
        assertNull(model(container).getValue("title"));
        assertEquals("首批订单", order("4001").getString("title"));
    }

    @Test
    void saveAndCopy() {
        FormView container = openOrder();
        model(container).setValue("title", "改单");
        // Save and copy keeps the edited values in a new, unsaved record that has no pk.
        container.click("btnsaveandcopy");
        assertEquals("改单", order("4001").getString("title"));
        assertEquals(OperationStatus.ADDNEW, bill(container).getStatus());
        assertNull(model(container).getPKValue());
        assertEquals("改单", model(container).getValue("title"));
    }

    /** A user with the input right and not the edit right copies a viewed record, or opens a copy, and saves a new record. */
    @Test
    @SuppressWarnings("unchecked")
    void copyOfAViewedBillAndOpenedAsCopy() {
        // Without the edit right, saving the copy has to rely on the input right and create a new
        // record.
        perms().remove("edit");
        FormView container = openOrder("Status", "view");
        container.click("btncopy");
        // The copy is ADDNEW both on the show parameter and on the page, and it carries over the
        // viewed values.
        NoCodeBillShowParameter parameter = (NoCodeBillShowParameter) bill(container).getFormShowParameter();
        assertEquals(OperationStatus.ADDNEW, parameter.getNocodeBillStatus());
        assertEquals(OperationStatus.ADDNEW, bill(container).getStatus());
        assertNull(model(container).getPKValue());
        assertEquals("首批订单", model(container).getValue("title"));
        container.click("btnsave");
        assertNull(last(container, "showErrorNotification"));
        String pk = ((List<String>) last(container, "setPkId")).get(0);
        assertFalse(pk.equals("4001"));
        assertEquals("首批订单", order(pk).getString("title"));

        // Status copy opens directly as a copy; its save creates a new pk and leaves 4001 as it
        // was.
        FormView copied = openOrder("Status", "copy");
        model(copied).setValue("title", "复制单");
        copied.click("btnsave");
        pk = ((List<String>) last(copied, "setPkId")).get(0);
        assertFalse(pk.equals("4001"));
        assertEquals("复制单", order(pk).getString("title"));
        assertEquals("首批订单", order("4001").getString("title"));
    }

    @Test
    void newAndCopyNeedInputPermissionAndTheirOperation() {
        FormView container = openOrder();
        perms().remove("input");
        for (String button : new String[] {"btnsaveandnew", "btnnew", "btnsaveandcopy", "btncopy"}) {
            // Actions are cleared each round, so last sees only what this button sent.
            container.getClientProxy().getActions().clear();
            container.click(button);
            assertEquals("权限不足", last(container, "showErrorNotification"), button);
            assertNull(last(container, "sendFormAction"), button);
        }
        perms().add("input");
        JSONObject operations = State.obj(State.form("f_order"), "operations");
        operations.remove("saveandnew");
        operations.remove("new");
        operations.remove("copy");
        // Save and new and new name the missing operation, while copy throws a message of its own.
        assertEquals("f_order 业务对象未配置保存并新建操作", assertThrows(KDException.class, () -> container.click("btnsaveandnew")).getMessage());
        assertEquals("f_order 业务对象未配置新建操作", assertThrows(KDException.class, () -> container.click("btnnew")).getMessage());
        assertEquals("表单需要重新发布", assertThrows(KDException.class, () -> container.click("btncopy")).getMessage());
        // With both save and copy removed, save and copy reports the missing save operation.
        operations.remove("save");
        assertEquals("f_order 业务对象未配置保存操作", assertThrows(KDException.class, () -> container.click("btnsaveandcopy")).getMessage());
        // None of the failed clicks changed the stored record.
        assertEquals("首批订单", order("4001").getString("title"));
    }

    @Test
    void delete() {
        FormView container = openOrder();
        // Delete removes the record and closes the container by its page id.
        container.click("btndel");
        assertNull(order("4001"));
        assertEquals(Map.of("pageId", container.getPageId()), last(container, "closeWindow"));
    }

    @Test
    void deleteChecksPermissionAndLock() {
        FormView container = openOrder();
        perms().remove("delete");
        container.click("btndel");
        assertEquals("权限不足", last(container, "showErrorNotification"));
        perms().add("delete");
        // With the permission restored, a running instance alone blocks the delete.
        lock("4001");
        container.click("btndel");
        assertEquals("流程锁定中，不可删除", last(container, "showErrorNotification"));
        // A blocked delete leaves the container in VIEW status and its window open.
        assertEquals(OperationStatus.VIEW, container.getStatus());
        assertEquals("首批订单", order("4001").getString("title"));
        assertNull(last(container, "closeWindow"));
    }

    @Test
    void editReloadsTheBillAndHidesFields() {
        FormView container = openOrder("Status", "view");
        FormView bill = bill(container);
        model(container).setValue("title", "未保存");
        // Set before the click, so it is applied on edit: the bill sends control state "1" for
        // amount.
        State.find("grants", "formId", "f_order").put("noViewFields", List.of("amount"));
        container.click("btnedit");
        assertEquals(OperationStatus.EDIT, container.getStatus());
        assertEquals(OperationStatus.EDIT, bill.getStatus());
        assertEquals(OperationStatus.EDIT, ((NoCodeBillShowParameter) bill.getFormShowParameter()).getNocodeBillStatus());
        // Edit reloads the record, so the unsaved title change is dropped.
        assertEquals("首批订单", model(container).getValue("title"));
        assertEquals(List.of(Map.of("k", "amount", "v", "1")), last(bill, "setControlState"));
        assertTrue(bill.getClientProxy().last("updateView") != null);

        // A nested view shows edit and hides save and submit; a nested open with no Status still
        // opens the bill for editing.
        FormView nested = openOrder("Status", "view", "nested", true, "parentAppId", "app1");
        assertEquals(Set.of(Map.of("k", "btnedit", "v", "1"), Map.of("k", "btnsubmit", "v", "4"), Map.of("k", "btnsave", "v", "4")),
                new HashSet<>((List<?>) last(nested, "setControlState")));
        assertEquals(OperationStatus.EDIT, bill(openOrder("nested", true, "parentAppId", "app1")).getStatus(), "no status");
        // After edit, the states swap: edit is hidden, save is shown and submit stays hidden.
        nested.click("btnedit");
        assertEquals(Set.of(Map.of("k", "btnedit", "v", "4"), Map.of("k", "btnsubmit", "v", "4"), Map.of("k", "btnsave", "v", "1")),
                new HashSet<>((List<?>) last(nested, "setControlState")));
    }

    @Test
    void editChecksPermissionAndLock() {
        FormView container = openOrder("Status", "view");
        perms().remove("edit");
        container.click("btnedit");
        assertEquals("权限不足", last(container, "showErrorNotification"));

        // With userTaskCurrentUserId 1001, edit succeeds even though the edit right was removed.
        FormView input = openOrder("Status", "view", "userTaskCurrentUserId", "1001");
        input.click("btnedit");
        assertEquals(OperationStatus.EDIT, input.getStatus());

        perms().add("edit");
        // With edit restored, the lock alone blocks edit, and both the container and the bill stay
        // in VIEW.
        lock("4001");
        container.click("btnedit");
        assertEquals("流程锁定中，不可编辑", last(container, "showErrorNotification"));
        assertEquals(OperationStatus.VIEW, container.getStatus());
        assertEquals(OperationStatus.VIEW, bill(container).getStatus());
    }

    @Test
    void businessButtonFromTheFormDesign() {
        FormView container = openOrder();
        NoCodeBizButton button = container.getControl("bizbtn_confirm");
        // The business button gets the shown record's pk as a long and the bill page as its parent
        // page; a key that the form design does not define is not a NoCodeBizButton.
        assertEquals(4001L, button.getPkId());
        assertEquals("确认订单", button.getOperationCaption());
        assertEquals(container, button.getView());
        assertEquals(bill(container).getPageId(), button.getParentPageId());
        assertFalse(container.getControl("bizbtn_none") instanceof NoCodeBizButton);
    }

    @Test
    void closingTheBillClosesTheContainer() {
        FormView container = openOrder();
        // Closing the bill page also closes the container and removes it from the session.
        bill(container).close();
        assertTrue(container.isClosed());
        assertNull(SessionManager.getCurrent().getView(container.getPageId()));
    }

    @Test
    void nestedContainersCallBackTheirParent() {
        FormView parent = open("targetFormId", "f_customer", "pkId", "3001");
        // Opened inside parent as showInfo in EDIT status: its save refreshes the parent, sends
        // its form action to the parent page and closes itself.
        FormView info = openIn(parent, "targetFormId", "f_order", "pkId", "4001", "nested", true, "nestedType", "showInfo", "Status", "EDIT");
        info.click("btnsave");
        assertTrue(parent.getClientProxy().last("updateView") != null);
        assertEquals(parent.getPageId(), last(info, "sendFormAction"));
        assertEquals(Map.of("pageId", info.getPageId()), last(info, "closeWindow"));

        // With addRef and saveCallbackProps "billno,title", submit calls refreshRefList on the
        // parent's orders control with the new pk and just those two values.
        FormView ref = openIn(parent, "targetFormId", "f_order", "nested", true, "nestedType", "addRef", "Status", "ADDNEW",
                "saveCallbackProps", "billno,title", "controlKey", "orders");
        model(ref).setValue("billno", "SO-003");
        model(ref).setValue("title", "追加");
        ref.click("btnsubmit");
        Object pk = ref.getPageCache().get("pkId");
        assertEquals(Map.of("key", "orders", "methodname", "refreshRefList",
                "args", List.of(Map.of("pkId", pk, "billno", "SO-003", "title", "追加"))), last(parent, "InvokeControlMethod"));
        assertEquals(Map.of("pageId", ref.getPageId()), last(ref, "closeWindow"));
    }

    /** The button states (key to "1" shown, "4" hidden) that the nested container set in beforeBindData. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> buttonStates(Object... params) {
        // A key that appears twice keeps its later value.
        Map<String, String> states = new HashMap<>();
        ((List<Map<String, String>>) last(open(params), "setControlState")).forEach(m -> states.put(m.get("k"), m.get("v")));
        return states;
    }

    /** Before the data is bound the container knows the app only from "parentAppId". */
    @Test
    void nestedButtonStatesFollowStatusAndPermission() {
        // In VIEW, parentAppId lets a nested container show edit, while share in its place hides
        // it, and so does losing the edit right.
        assertEquals(Map.of("btnsave", "4", "btnsubmit", "4", "btnedit", "1"),
                buttonStates("targetFormId", "f_order", "pkId", "4001", "nested", true, "Status", "VIEW", "parentAppId", "app1"));
        assertEquals("4", buttonStates("targetFormId", "f_order", "pkId", "4001", "nested", true, "Status", "VIEW", "share", true).get("btnedit"));
        assertEquals(Map.of("btnedit", "4", "btnsubmit", "4", "btnsave", "1"),
                buttonStates("targetFormId", "f_order", "pkId", "4001", "nested", true, "Status", "EDIT"));
        // Each status shows exactly one of the three buttons: edit for VIEW, save for EDIT and
        // submit for ADDNEW.
        assertEquals(Map.of("btnedit", "4", "btnsave", "4", "btnsubmit", "1"),
                buttonStates("targetFormId", "f_order", "nested", true, "Status", "ADDNEW"));
        perms().remove("edit");
        assertEquals("4", buttonStates("targetFormId", "f_order", "pkId", "4001", "nested", true, "Status", "VIEW", "parentAppId", "app1").get("btnedit"));
    }

    @Test
    void openingALockedRecordShowsIt() {
        // The loaded state locks record 4002, so opening it shows the bill in VIEW with a tip,
        // hides the operate panel and stores "locked" under wflock.
        FormView locked = open("targetFormId", "f_order", "pkId", "4002");
        assertEquals(OperationStatus.VIEW, bill(locked).getStatus());
        assertEquals("流程锁定中，不可编辑", last(locked, "showTipNotification"));
        assertFalse(locked.isVisible("operatepanel"));
        assertEquals("locked", locked.getPageCache().get("wflock"));
    }

    @Test
    void shareIdFromTheQueryStringGrantsAddAndView() {
        // Without view and input, the plain open is refused; a share id in the query string is
        // then kept in the page cache and lets a new record be saved.
        perms().removeAll(List.of("view", "input"));
        assertEquals("权限不足", last(open("targetFormId", "f_order"), "showErrorNotification"));

        RequestContext.get().setQueryString("noCodeShareId=sh1");
        FormView added = open("targetFormId", "f_order");
        assertEquals("sh1", added.getPageCache().get("noCodeShareId"));
        added.click("btnsave");
        assertTrue(last(added, "setPkId") != null);

        // A view-type share opens the record read-only but still refuses an open that would add a
        // record.
        State.list("shares").add(JSON.parseObject("{'id': 'sh2', 'appId': 'app1', 'formId': 'f_order', 'type': 'view'}"));
        RequestContext.get().setQueryString("formId=f_order&noCodeShareId=sh2");
        FormView viewed = openOrder("Status", "view");
        assertEquals("sh2", viewed.getPageCache().get("noCodeShareId"));
        assertEquals(OperationStatus.VIEW, bill(viewed).getStatus());
        assertEquals("权限不足", last(open("targetFormId", "f_order"), "showErrorNotification"));
    }

    private static FormView openTask(String inputUserId) {
        // Opens the node userinput1 of process instance 9001 for record 4002 as the given user,
        // and the container shows that node's form, f_order.
        return open("procInstId", "9001", "userTaskActivityId", "userinput1", "userTaskBusinessKey", "4002",
                "userTaskCurrentUserId", inputUserId);
    }

    @Test
    void userTaskOpensTheNodeFormAndCompletesTheTask() {
        // Grants are cleared, so only the task gives this user access.
        State.list("grants").clear();
        FormView container = openTask("1001");
        FormView bill = bill(container);
        assertEquals("f_order", bill.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.EDIT, bill.getStatus());
        assertEquals("补货", model(container).getValue("title"));
        model(container).setValue("title", "补货（已补充）");
        container.click("btnsubmit");
        assertEquals("补货（已补充）", order("4002").getString("title"));
        // Submit saves the record and completes task 9101 with the handle action.
        JSONObject task = State.find("tasks", "id", "9101");
        assertEquals("completed", task.getString("state"));
        assertEquals("handle", task.getString("action"));
    }

    @Test
    void userTaskStatusAndTaskId() {
        // User 1002 is not the handler, and 10012 only contains 1001, so both open read-only; the
        // ids must match exactly.
        assertEquals(OperationStatus.VIEW, bill(openTask("1002")).getStatus());
        assertEquals(OperationStatus.VIEW, bill(openTask("10012")).getStatus(), "an id that only contains the user's");

        FormView container = openTask("1001");
        // Completing the task after the open makes the later submit fail and leaves the record
        // unchanged.
        State.find("tasks", "id", "9101").put("state", "completed");
        model(container).setValue("title", "迟到的提交");
        container.click("btnsubmit");
        assertEquals("您已经不是任务的处理人，不能操作", last(container, "showErrorNotification"));
        assertEquals("补货", order("4002").getString("title"));
    }
}
