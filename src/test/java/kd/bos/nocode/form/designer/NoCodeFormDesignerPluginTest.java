/*
 * Drives the no-code form designer page end to end against form, app, rule and user data loaded
 * from example/state.json. Each test opens the designer through open, which builds the show
 * parameter from a stored form. It then acts on the view or on the designer control and checks the
 * client actions the page recorded, read back through arg, count and content, along with the data
 * State holds afterwards. Most checks read only the last action of a given name, so the steps
 * inside a test are ordered so that each assertion directly follows the call that produced it.
 */
package kd.bos.nocode.form.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.SessionManager;
import kd.bos.nocode.ext.form.control.NoCodeFormDesigner;
import kd.bos.nocode.ext.metadata.entity.helper.DispProp;
import kd.bos.nocode.utils.NoCodeTreeNode;
import kd.bos.nocode.utils.ShowColumnInfo;
import kd.bos.standin.State;

class NoCodeFormDesignerPluginTest {

    /**
     * Reloads the shared data before every test, so forms, rules, associations and flags changed
     * by one test do not carry into the next.
     */
    @BeforeEach
    void load() throws Exception {
        State.loadFile(Path.of("example/state.json"));
    }

    /**
     * With a form id, passes that id plus the stored form's number and app id as custom
     * parameters. With null it passes none, and opening then fails with "formId is empty".
     */
    static FormView open(String id) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("nocode_formdesigner");
        if (id != null) {
            parameter.setCustomParam("id", id);
            parameter.setCustomParam("number", State.form(id).getString("number"));
            parameter.setCustomParam("bizappid", State.form(id).getString("appId"));
        }
        return SessionManager.getCurrent().open(parameter, null);
    }

    static NoCodeFormDesigner designer(FormView view) {
        return view.getControl("nocodeformdesigner");
    }

    /**
     * Returns the first argument of the most recent client action with this name. When no such
     * action was sent, last yields null and reading args throws.
     */
    static Object arg(FormView view, String action) {
        return view.getClientProxy().last(action).args.get(0);
    }

    /** The designer content as the client holds it after open. */
    @SuppressWarnings("unchecked")
    static JSONObject content(FormView view) {
        // Argument 2 of the open action is a map whose data entry holds the designer content.
        // Serializing and reparsing it gives a separate JSONObject, so a test can edit it and the
        // page sees the change only after setContent.
        Map<String, Object> formData = (Map<String, Object>) view.getClientProxy().last("nocodeformdesigner.open").args.get(2);
        return JSON.parseObject(JSON.toJSONString(formData.get("data")));
    }

    /**
     * Optional.get throws NoSuchElementException when no item has the given Key.
     */
    static JSONObject item(JSONObject content, String key) {
        return content.getJSONObject("entitymeta").getJSONArray("Items").stream().map(i -> (JSONObject) i)
                .filter(i -> key.equals(i.getString("Key"))).findFirst().get();
    }

    /**
     * Polls up to 200 times with 10 ms sleeps, about two seconds in all, for results that may
     * appear after the call returns. It then asserts the condition once more, so a timeout fails
     * the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts every recorded action of this name, not just the last, which lets a test prove that a
     * call sent nothing new.
     */
    static long count(FormView view, String action) {
        return view.getClientProxy().getActions().stream().filter(a -> a.name.equals(action)).count();
    }

    /**
     * Same lookup as the content overload, but over the stored form's items; used to check what a
     * save persisted or to change data before the page opens.
     */
    static JSONObject item(String formId, String key) {
        return State.entityItems(State.form(formId)).stream().filter(i -> key.equals(i.getString("Key"))).findFirst().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    void opensFormForDesign() {
        // The stored display list names a property "gone" that the referenced form lacks. The
        // assertion on the opened content shows it is dropped while the other two keep their
        // order.
        item("f_order", "customer").put("PropsDisplay", "name,gone,billno");
        FormView view = open("f_order");

        List<Object> open = view.getClientProxy().last("nocodeformdesigner.open").args;
        // Open arguments: index 0 is the model type, 2 carries the content, 3 a map with the
        // expression settings and 4 the groups of reference forms.
        assertEquals("BillFormModel", open.get(0));
        assertEquals("nc_sales", content(view).getString("appNum"));
        assertEquals("name,billno", item(content(view), "customer").getString("PropsDisplay"));
        assertTrue(((Map<String, Object>) open.get(3)).containsKey("expression"));
        List<JSONObject> refBillData = (List<JSONObject>) ((Map<String, Object>) open.get(4)).get("refBillData");
        // Sorted because the check is about which forms are offered, not their order; the second
        // group, compared unsorted, holds a single form.
        assertEquals(List.of("f_customer", "f_order"), refBillData.get(0).getJSONArray("data").stream()
                .map(f -> ((JSONObject) f).getString("id")).sorted().collect(Collectors.toList()));
        assertEquals(List.of("f_staff"), refBillData.get(1).getJSONArray("data").stream()
                .map(f -> ((JSONObject) f).getString("id")).collect(Collectors.toList()));
        // The publish and back buttons are hidden for a designer opened this way, and no message
        // appears while the deploying flag is unset.
        assertFalse(view.isVisible("publish"));
        assertFalse(view.isVisible("back"));
        assertEquals("配置：订单", arg(view, "setCaption"));
        assertNull(view.getClientProxy().last("showMessage"));

        // With no form id no custom parameters are set, and opening throws a business exception.
        assertEquals("formId is empty", assertThrows(KDBizException.class, () -> open(null)).getMessage());
    }

    @Test
    void deployingNoticeAndPropertyEditors() {
        // Setting deploying before open makes the designer show the upgrade notice at open time.
        State.root().put("deploying", true);
        FormView view = open("f_order");
        assertEquals("平台正在进行系统升级，暂不允许进行此操作，请稍后再试", arg(view, "showMessage"));

        // Both editors are tagged as opened from the designer; the number editor is granted
        // rights, while the localized-name editor is not.
        FormShowParameter editor = editor(view, "BasdataNumber", "bos_basedatanumber");
        assertEquals("bos_basedatanumber", editor.getFormId());
        assertTrue(editor.isHasRight());
        assertEquals("true", editor.getCustomParam("fromProFormDesigner"));
        editor = editor(view, "Name", "bos_localeedit");
        assertFalse(editor.isHasRight());
        assertEquals("true", editor.getCustomParam("fromProFormDesigner"));
    }

    /** The show parameter of the property editor that the designer opened. */
    private static FormShowParameter editor(FormView view, String property, String formId) {
        // The showForm action carries the new page id as argument 2, and the session resolves that
        // id to the opened view so its parameter can be read.
        designer(view).showPropertyEdit(property, formId);
        String pageId = view.getClientProxy().last("showForm").args.get(2).toString();
        return ((FormView) SessionManager.getCurrent().getView(pageId)).getFormShowParameter();
    }

    @Test
    void savesFromToolbarDesignerBarAndCtrlS() throws Exception {
        FormView view = open("f_order");
        JSONObject content = content(view);
        // A name set through the content becomes, after saving, both the stored form name and the
        // designer caption.
        content.getJSONObject("formmeta").put("Name", "销售订单");
        designer(view).setContent(content);
        view.click("save");

        assertEquals("发布成功", arg(view, "showSuccessNotification"));
        assertEquals(Map.of(), arg(view, "nocodeformdesigner.showDesignerError"));
        assertEquals("销售订单", State.form("f_order").getString("name"));
        assertEquals("销售订单", State.form("f_order").getJSONObject("designer").getString("caption"));
        // The app menu entry and both log lists are checked by polling. Index 1 is this form's
        // menu entry in the loaded data.
        await(() -> "销售订单".equals(State.find("apps", "id", "app1").getJSONArray("menus").getJSONObject(1).getString("name"))
                && !State.list("logs").isEmpty() && !State.list("metaLogs").isEmpty());
        // Log records use the form number nc_order, not the id f_order.
        assertEquals("nc_order", State.list("logs").getJSONObject(0).getString("bizObjID"));
        assertEquals("nc_order", State.list("metaLogs").getJSONObject(0).getString("number"));

        // Four save attempts have been made by now: the toolbar click, the designer bar Save and
        // two key presses that differ only in the flag. A count of three shows that one of the key
        // presses does not save.
        designer(view).barClick("Save");
        designer(view).keyDown(83, true);
        designer(view).keyDown(83, false);
        assertEquals(3, count(view, "showSuccessNotification"));

        // Neither an empty content nor a valid content saved while deploying adds a success
        // notification. The second reports the upgrade notice as an error instead, so the count
        // stays at three.
        designer(view).setContent(new JSONObject());
        view.click("save");
        State.root().put("deploying", true);
        designer(view).setContent(content);
        view.click("save");
        assertEquals(3, count(view, "showSuccessNotification"));
        assertEquals("平台正在进行系统升级，暂不允许进行此操作，请稍后再试", arg(view, "showErrorNotification"));

        State.root().put("deploying", false);
        // Under another ISV the same form still opens, but saving it produces no success
        // notification.
        State.root().put("isv", "isv2");
        FormView other = open("f_order");
        designer(other).setContent(content(other));
        other.click("save");
        assertEquals(0, count(other, "showSuccessNotification"), "a form of another ISV");
    }

    @Test
    void previewsAfterSaving() {
        FormView view = open("f_order");
        designer(view).setContent(content(view));
        // The toolbar preview and the mobile bar preview each send one preview action, whose URL
        // targets the form id.
        view.click("preview");
        designer(view).barClick("mobile_preview");
        assertEquals(2, count(view, "nocodeformdesigner.showPreview"));
        assertEquals("http://localhost:8080/ierp?formId=bos_nocode_preview&targetFormId=f_order", arg(view, "nocodeformdesigner.showPreview"));

        JSONObject content = content(view);
        // Blanking the title's name makes the content invalid, and the PC preview then sends
        // nothing, keeping the count at two.
        item(content, "title").put("Name", "");
        designer(view).setContent(content);
        designer(view).barClick("pc_preview");
        assertEquals(2, count(view, "nocodeformdesigner.showPreview"));
    }

    @Test
    void savesAndVisits() {
        FormView view = open("f_order");
        designer(view).setContent(content(view));
        // Save and visit opens the runtime detail URL built from the app id and the form id.
        view.click("saveandvisit");
        assertEquals("http://localhost:8080/ierp/nocode/app1/detail/f_order", arg(view, "openUrl"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void userTheme() {
        FormView view = open("f_order");
        String page = view.getPageId();
        // Theme replies are sent as actions named after the page id plus the event name.
        view.customEvent("getUserTheme", null);
        assertEquals("blue", ((Map<String, Object>) arg(view, page + ".getUserTheme")).get("themeNum"));

        // Setting by number "12" stores theme id 12 and caches the theme number under appCache,
        // bos, "theme" plus the user id. Setting by the name blue stores id 11, so names are
        // mapped to ids before storing.
        view.customEvent("setUserTheme", "12");
        assertEquals("12", State.find("userThemes", "userId", "1001").getString("themeId"));
        assertEquals("{\"themeNum\":\"12\"}", State.obj(State.obj(State.root(), "appCache"), "bos").getString("theme1001"));
        view.customEvent("setUserTheme", "blue");
        assertEquals("11", State.find("userThemes", "userId", "1001").getString("themeId"));

        view.customEvent("getThemeCSS", "green");
        assertEquals(".kd-theme{--main-color:#2dbf8a}", arg(view, page + ".getThemeCSS"));
        // An empty theme number fails parsing, and the error text arrives on the getUserTheme
        // action rather than on getThemeCSS.
        view.customEvent("getThemeCSS", "");
        assertEquals("参数解析异常： 不存在参数 themeNum", arg(view, page + ".getUserTheme"));

        // For the guest user both theme events send no action and leave the stored theme of user
        // 1001 unchanged.
        int actions = view.getClientProxy().getActions().size();
        kd.bos.context.RequestContext.get().setUserId("guest");
        view.customEvent("getUserTheme", null);
        view.customEvent("setUserTheme", "12");
        assertEquals(actions, view.getClientProxy().getActions().size());
        assertEquals("11", State.find("userThemes", "userId", "1001").getString("themeId"));
    }

    @Test
    void autoFormNumber() throws Exception {
        // An extension of f_order already exists, which changes the numbering only when f_order is
        // the third argument.
        State.saveFormDesign(JSON.parseObject("{id: 'f_order_ext', number: 'nc_order_ext', appId: 'app1', masterId: 'f_order'}"));
        NoCodeFormDesignerPlugin plugin = new NoCodeFormDesignerPlugin();
        // With f_order as third argument and one existing extension, "1" is appended and the
        // suffix is not. With a fourth argument naming another form, the number comes back
        // unchanged.
        assertEquals("nc_order1", plugin.autoFormNumber("nc_order", "_ext", "f_order", null));
        assertEquals("nc_order", plugin.autoFormNumber("nc_order", "_ext", "f_order", "f_customer"));
        // 30 characters long. Each result is cut to 25 characters: 23 kept plus "_x" when no
        // extension exists, or 22 plus "_x" plus "1" when one does.
        String longNumber = "abcdefghijklmnopqrstuvwxyz0123";
        assertEquals("abcdefghijklmnopqrstuvw_x", plugin.autoFormNumber(longNumber, "_x", "f_customer", null));
        assertEquals("abcdefghijklmnopqrstuv_x1", plugin.autoFormNumber(longNumber, "_x", "f_order", null));
        // A second extension of f_order raises the appended counter to 2.
        State.saveFormDesign(JSON.parseObject("{id: 'f_order_ext2', number: 'nc_order_ext2', appId: 'app1', masterId: 'f_order'}"));
        assertEquals("nc_order2", plugin.autoFormNumber("nc_order", "_ext", "f_order", null));
    }

    @Test
    void propertyEditors() {
        FormView view = open("f_staff");
        NoCodeFormDesigner designer = designer(view);
        // A search on the other-apps tab for a text fragment returns matching forms, with f_order
        // first.
        designer.propertyClick("BillEntityIdEx", new java.util.HashMap<>(Map.of("tab", "otherApp", "value", "订")));
        assertEquals("f_order", ((JSONObject) arg(view, "nocodeformdesigner.setRefBillData")).getJSONArray("data").getJSONObject(0).get("id"));
        // With showTree the designer sends the tree under app1, which has two child nodes.
        designer.propertyClick("BillEntityIdEx", Map.of("showTree", "true", "parentId", "app1"));
        assertEquals(2, ((NoCodeTreeNode) arg(view, "nocodeformdesigner.setRefBillTreeData")).getChildren().size());

        // The form value is either "app id,form id" or a bare form id. The listed display
        // properties differ per form, and an unknown form is reported as a deleted reference.
        designer.propertyClick("PropsDisplay", Map.of("BillEntityIdEx", "app1,f_customer", "itemKey", "name"));
        assertEquals(List.of("billno", "name", "creator", "createtime"), keys(arg(view, "nocodeformdesigner.setRefPropDisp")));
        designer.propertyClick("PropsDisplay", Map.of("BillEntityIdEx", "app2,f_staff", "itemKey", "order"));
        assertEquals(List.of("name", "creator", "createtime"), keys(arg(view, "nocodeformdesigner.setRefPropDisp")));
        designer.propertyClick("PropsDisplay", Map.of("BillEntityIdEx", "f_gone", "itemKey", "x"));
        assertEquals("当前字段中的属性“关联其他表单”已被删除", arg(view, "showErrorNotification"));

        // The input-form tree has apps as top nodes and the current form as $f_staff under its
        // app. Reference fields nest below it, each path step written as a form id followed by the
        // field key in brackets. The root and app nodes cannot be selected.
        designer.propertyClick("InputForm", Map.of());
        NoCodeTreeNode tree = (NoCodeTreeNode) arg(view, "nocodeformdesigner.setInputForm");
        assertEquals(List.of("app1", "app2"), tree.getChildren().stream().map(NoCodeTreeNode::getValue).collect(Collectors.toList()));
        NoCodeTreeNode current = tree.getChildren().get(1).getChildren().get(0);
        assertEquals("$f_staff", current.getValue());
        NoCodeTreeNode order = current.getChildren().get(0);
        assertEquals("[订单]经手订单", order.getText());
        assertEquals("$f_staff.f_order[order].f_customer[customer]", order.getChildren().get(0).getValue());
        assertFalse(tree.isSelectable() || tree.getChildren().get(0).isSelectable());

        // A property the designer has no click handling for raises IllegalStateException.
        assertThrows(IllegalStateException.class, () -> designer.propertyClick("Name", Map.of()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void designerCalls() {
        FormView view = open("f_order");
        NoCodeFormDesigner designer = designer(view);
        // Arguments are a flat list of key and current-type pairs; the reply maps each key to the
        // types it may switch to.
        designer.call("canSwitchFieldTypes", List.of("title", "TextField", "amount", "DecimalField", "customer", "NoCodeRefBillField"));
        assertEquals(Map.of("title", List.of("NoCodeRichTextField"), "amount", List.of("IntegerField"),
                "customer", List.of("NoCodeMulRefBillField")), arg(view, "nocodeformdesigner.setSwitchFieldTypes"));

        designer.call("getTriggerProcess", null);
        assertEquals("order_approve", ((List<Map<String, Object>>) arg(view, "nocodeformdesigner.setTriggerProcess")).get(0).get("number"));

        // A path resolves to the referenced form's caption. An empty path and an unknown form are
        // reported as errors with different messages.
        designer.call("getInputContent", "$f_staff.f_order[order]");
        assertEquals("订单", ((Map<String, Object>) arg(view, "nocodeformdesigner.setInputContent")).get("caption"));
        designer.call("getInputContent", "");
        assertEquals("当前字段中的属性“录入表单记录”不可为空", arg(view, "showErrorNotification"));
        designer.call("getInputContent", "$f_gone");
        assertEquals("当前字段中的属性“录入表单记录”已被删除", arg(view, "showErrorNotification"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void rules() {
        FormView view = open("f_order");
        NoCodeFormDesigner designer = designer(view);
        // getBizRule takes the form number, while the other rule events here take the form id.
        designer.ruleEvent("getBizRule", Map.of("formId", "nc_order", "fieldKey", "amount"));
        assertEquals(Map.of("bizRule", "100", "bizRuleId", "703"), arg(view, "nocodeformdesigner.setDefValueForFormula"));
        designer.ruleEvent("getBizRules", Map.of("formId", "f_order"));
        assertEquals("702", ((List<Map<String, Object>>) arg(view, "nocodeformdesigner.setBizRules")).get(0).get("ruleId"));
        designer.ruleEvent("getFormRules", Map.of("formId", "f_order"));
        Map<String, Object> formRule = ((List<Map<String, Object>>) arg(view, "nocodeformdesigner.setFormRules")).get(0);
        assertEquals("amount", ((List<Map<String, Object>>) formRule.get("expression")).get(0).get("fieldKey"));

        // A saved form rule's affectfldkeys joins the field keys of its true actions with commas.
        // For a biz rule, depfldkeys comes from the filter value fields and ruletype is 1.
        designer.ruleEvent("saveFormRule", JSON.parseObject("{formId: 'f_order', name: '显示客户',"
                + " expression: [{fieldKey: 'title', compare: '!=', value: ''}],"
                + " trueaction: [{action: 'show', fieldKeys: ['customer', 'owner']}]}"));
        assertEquals("保存成功", arg(view, "showSuccessNotification"));
        Map<String, Object> info = (Map<String, Object>) arg(view, "nocodeformdesigner.setRuleInfo");
        assertEquals("customer,owner", info.get("affectfldkeys"));
        assertEquals("显示客户", State.find("rules", "id", info.get("ruleId")).getString("name"));

        designer.ruleEvent("saveBizRule", JSON.parseObject("{formId: 'f_staff', relationFormId: 'f_order',"
                + " filterInfos: [{fieldKey: 'id', valueField: 'order'}], result: [{source: 'title', target: 'name'}]}"));
        info = (Map<String, Object>) arg(view, "nocodeformdesigner.setRuleInfo");
        assertEquals("order", info.get("depfldkeys"));
        assertEquals("1", State.find("rules", "id", info.get("ruleId")).getString("ruletype"));

        // Form rules are deleted by id. Biz rules are deleted either by ruleId, which is echoed
        // back to the client, or by form id plus field key, which also removes 703, the rule found
        // earlier by form number and field.
        designer.ruleEvent("deleteFormRule", 701L);
        designer.ruleEvent("deleteBizRule", Map.of("ruleId", "702"));
        assertEquals("702", arg(view, "nocodeformdesigner.deleteBizRule"));
        designer.ruleEvent("deleteBizRule", Map.of("formId", "f_order", "fieldKey", "amount"));
        assertEquals(List.of(), State.all("rules", "formid", "f_order").stream().filter(r -> r.getString("id").startsWith("70"))
                .collect(Collectors.toList()));
        assertEquals("删除成功", arg(view, "showSuccessNotification"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void associations() {
        FormView view = open("f_customer");
        NoCodeFormDesigner designer = designer(view);
        // Arguments are the source form, its multi-reference field key and the target form; the
        // target field already bound comes back as selected.
        designer.ruleEvent("getAvailableAssociationFields", "f_customer", "orders", "f_order");
        Map<String, Object> fields = (Map<String, Object>) arg(view, "nocodeformdesigner.setAvailableAssociationFields");
        assertEquals("customer", fields.get("selected"));
        assertEquals("customer", ((List<ShowColumnInfo>) fields.get("data")).get(0).getId());

        // An empty field key removes the association. Binding again fails because the target form
        // already holds records, which leaves no association.
        designer.ruleEvent("updateAssociation", "f_customer", "orders", "f_order", "");
        assertEquals(Map.of("state", "success"), arg(view, "nocodeformdesigner.updateAssociation"));
        assertTrue(State.list("associations").isEmpty());
        designer.ruleEvent("updateAssociation", "f_customer", "orders", "f_order", "customer");
        assertEquals(Map.of("state", "failure", "message", "表单内容已存在数据，无法关联"), arg(view, "nocodeformdesigner.updateAssociation"));
        assertTrue(State.list("associations").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    void filterAndListConfig() {
        FormView view = open("f_order");
        NoCodeFormDesigner designer = designer(view);
        // filterConfig takes an action, a form id and arguments, and each reply is sent on an
        // action named after the request.
        designer.filterConfig("getFilterItemLook", "f_order", Map.of("fieldName", "customer"));
        Map<String, Object> look = (Map<String, Object>) arg(view, "nocodeformdesigner.filterItemLook");
        assertEquals(2, ((List<?>) look.get("data")).size());
        assertTrue(look.containsKey("args"));
        designer.filterConfig("listconfig", "f_order", Map.of());
        // The listconfig call for an unknown form sends nothing, so only one setListConfig is
        // recorded.
        designer.filterConfig("listconfig", "f_gone", Map.of());
        assertEquals(1, count(view, "nocodeformdesigner.setListConfig"));
        designer.filterConfig("query", "f_order", Map.of("page_size", 1));
        assertTrue(((Map<String, Object>) arg(view, "nocodeformdesigner.setQuery")).containsKey("data"));
        designer.filterConfig("getSvgLine", null, null);
        assertTrue(((Map<String, Object>) arg(view, "nocodeformdesigner.getSvgLine")).containsKey("data"));

        // Each reference column carries its display properties as children with ids of the form
        // field.property.
        designer.filterConfig("listTreeConfig", "f_order", Map.of());
        List<ShowColumnInfo> columns = (List<ShowColumnInfo>) ((Map<String, Object>) arg(view, "nocodeformdesigner.setListTreeConfig")).get("data");
        assertEquals(List.of("title", "amount", "customer", "owner", "dept"), ids(columns));
        assertEquals("NoCodeRefBillField", columns.get(2).getType());
        assertEquals(List.of("customer.name"), ids((List<ShowColumnInfo>) columns.get(2).getOption().get("children")));

        JSONObject content = content(view);
        content.getJSONObject("entitymeta").getJSONArray("Items").add(JSON.parseObject(
                "{_Type_: 'TextField', Id: 'o9', Key: 'remark', Name: '备注', FieldName: 'fremark'}"));
        designer.setContent(content);
        // An empty form id makes the designer use the content set just before, so the unsaved
        // remark field appears as the last column.
        designer.filterConfig("listTreeConfig", "", Map.of());
        columns = (List<ShowColumnInfo>) ((Map<String, Object>) arg(view, "nocodeformdesigner.setListTreeConfig")).get("data");
        assertEquals("remark", columns.get(columns.size() - 1).getId());
    }

    static List<String> ids(List<ShowColumnInfo> columns) {
        return columns.stream().map(ShowColumnInfo::getId).collect(Collectors.toList());
    }

    /**
     * The display properties arrive as DispProp entries in a fastjson JSONArray; getProperyKey is
     * the key accessor as the class names it.
     */
    static List<String> keys(Object dispProps) {
        return ((com.alibaba.fastjson.JSONArray) dispProps).stream().map(p -> ((DispProp) p).getProperyKey()).collect(Collectors.toList());
    }
}
