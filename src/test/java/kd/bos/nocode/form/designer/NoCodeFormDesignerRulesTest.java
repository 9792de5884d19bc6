/*
 * Checks what saving and rule handling in the form designer keep or change, using the helpers of
 * NoCodeFormDesignerPluginTest and data reloaded from example/state.json. Tests either edit stored
 * items through items before opening the designer, or edit a copy of the opened content, hand it
 * back with setContent and click save. They then read the stored form and the last client actions.
 * Covered are repair of legacy reference types, clean-up of associations, save validation,
 * templates, entry fields, rule checks and the depth of reference columns.
 */
package kd.bos.nocode.form.designer;

import static kd.bos.nocode.form.designer.NoCodeFormDesignerPluginTest.arg;
import static kd.bos.nocode.form.designer.NoCodeFormDesignerPluginTest.content;
import static kd.bos.nocode.form.designer.NoCodeFormDesignerPluginTest.designer;
import static kd.bos.nocode.form.designer.NoCodeFormDesignerPluginTest.ids;
import static kd.bos.nocode.form.designer.NoCodeFormDesignerPluginTest.item;
import static kd.bos.nocode.form.designer.NoCodeFormDesignerPluginTest.keys;
import static kd.bos.nocode.form.designer.NoCodeFormDesignerPluginTest.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.mvc.FormView;
import kd.bos.nocode.utils.ShowColumnInfo;
import kd.bos.standin.State;

class NoCodeFormDesignerRulesTest {

    @BeforeEach
    void load() throws Exception {
        // Reloads shared data so the stored edits made below do not reach other tests.
        State.loadFile(Path.of("example/state.json"));
    }

    /**
     * Items of the stored designer content; several tests add fields here before calling open.
     */
    private static JSONArray items(String formId) {
        return State.form(formId).getJSONObject("designer").getJSONObject("entitymeta").getJSONArray("Items");
    }

    @Test
    void legacyReferenceTypesAreFixedFromTheDomainModel() {
        FormView view = open("f_order");
        JSONObject content = content(view);
        JSONObject customer = item(content, "customer");
        // A legacy type name carries the referenced form id after the base type. Saving splits it
        // into the base type and BillEntityIdEx, and fills PropsDisplay with name.
        customer.put("_Type_", "NoCodeMulRefBillField_f_customer");
        customer.remove("BillEntityIdEx");
        customer.remove("PropsDisplay");
        designer(view).setContent(content);
        view.click("save");
        JSONObject saved = item("f_order", "customer");
        assertEquals("NoCodeMulRefBillField", saved.getString("_Type_"));
        assertEquals("f_customer", saved.getString("BillEntityIdEx"));
        assertEquals("name", saved.getString("PropsDisplay"));

        // With a suffix naming no form the save throws, and the message quotes the field's name.
        customer.put("_Type_", "NoCodeMulRefBillField_f_gone");
        customer.remove("PropsDisplay");
        assertEquals("“客户”中的属性“关联其他表单”已被删除",
                assertThrows(KDBizException.class, () -> view.click("save")).getMessage());
    }

    @Test
    void associationsOfDeletedMultiReferenceFieldsAreRemoved() {
        FormView view = open("f_customer");
        JSONObject content = content(view);
        // Removing the multi-reference field orders and saving deletes the association that
        // pointed from it.
        content.getJSONObject("entitymeta").getJSONArray("Items").remove(item(content, "orders"));
        designer(view).setContent(content);
        view.click("save");
        assertTrue(State.list("associations").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    void saveResults() {
        FormView view = open("f_order");
        JSONObject content = content(view);
        // A duplicate field name only raises a tip with an empty error map. The save still goes
        // through, as the stored title name checked at the end shows.
        item(content, "title").put("Name", "客户");
        designer(view).setContent(content);
        view.click("save");
        assertEquals("存在重名的字段：客户", arg(view, "showTipNotification"));
        assertEquals(Map.of(), arg(view, "nocodeformdesigner.showDesignerError"));

        // A blank name and a key equal to billno each produce one error, keyed by the item Id, and
        // the notice counts two. This failed save leaves the stored title name from the earlier
        // save.
        item(content, "title").put("Name", " ");
        item(content, "amount").put("Key", "billno");
        view.click("save");
        assertEquals("存在有2条错误，请修复后再发布", arg(view, "showErrorNotification"));
        Map<String, List<Map<String, Object>>> errors = (Map<String, List<Map<String, Object>>>) arg(view, "nocodeformdesigner.showDesignerError");
        assertEquals("名称不能为空", errors.get("o2").get(0).get("errorMsg"));
        assertEquals("标识重复：billno", errors.get("o3").get(0).get("errorMsg"));
        assertEquals("客户", item("f_order", "title").getString("Name"));
    }

    @Test
    void saveAsTemplateStripsTablesAndForeignReferences() {
        FormView view = open("f_order");
        JSONObject content = content(view);
        // Saving as a template writes a new form into app_tpl. Its number equals its new id, and
        // its templateConfig records the source id.
        content.put("saveAsTemplate", true);
        content.put("templateConfig", new JSONObject(new HashMap<>(Map.of("name", "订单模板"))));
        item(content, "owner").put("_Type_", "NoCodeRefBillField");
        item(content, "owner").put("BillEntityId", "bos_user");
        designer(view).setContent(content);
        view.click("save");

        assertEquals("保存成功", arg(view, "showSuccessNotification"));
        JSONObject template = State.all("forms", "appId", "app_tpl").get(0);
        String id = template.getString("id");
        assertFalse(id.equals("f_order"));
        assertEquals("f_order", template.getJSONObject("designer").getJSONObject("templateConfig").getString("sourceId"));
        // The template's first item loses its table name while the source keeps tk_nc_order.
        // References to no-code forms lose BillEntityId and PropsDisplay, whereas owner's
        // reference to bos_user is kept.
        assertNull(items(id).getJSONObject(0).get("TableName"));
        assertEquals(id, template.getString("number"));
        assertNull(item(id, "customer").get("BillEntityId"));
        assertNull(item(id, "customer").get("PropsDisplay"));
        assertEquals("bos_user", item(id, "owner").getString("BillEntityId"));
        assertEquals("tk_nc_order", items("f_order").getJSONObject(0).getString("TableName"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void switchableFieldTypesAndHeaderListsWithAnEntry() {
        JSONObject form = State.form("f_order");
        JSONObject record = State.records(form).getJSONObject(0);
        // The stored record's amount is set to 0 and an entry is added before open; the switch
        // lists below are longer than those checked in the other test class.
        record.put("amount", 0);
        State.saveRecord(form, record);
        JSONArray items = items("f_order");
        // An entry entity is added along with a child field linked to it by ParentId.
        items.add(JSON.parseObject("{_Type_: 'NoCodeEntryEntity', Id: 'e1', Key: 'lines', Name: '明细'}"));
        items.add(JSON.parseObject("{_Type_: 'TextField', Id: 'e2', Key: 'note', Name: '备注', ParentId: 'e1', FieldName: 'fnote'}"));
        FormView view = open("f_order");
        designer(view).call("canSwitchFieldTypes", List.of("amount", "DecimalField", "note", "TextField"));
        // A header decimal field and an entry text field get different target lists.
        assertEquals(Map.of("amount", List.of("TextField", "NoCodeRichTextField", "IntegerField", "NoCodeRefBillField", "NoCodeMulRefBillField"),
                "note", List.of("DecimalField", "IntegerField", "DateField", "NoCodeRefBillField", "NoCodeMulRefBillField")),
                arg(view, "nocodeformdesigner.setSwitchFieldTypes"));

        // Entry fields are left out of both the display properties of a reference to this form and
        // the list tree columns.
        designer(view).propertyClick("PropsDisplay", Map.of("BillEntityIdEx", "f_order", "itemKey", "title"));
        assertFalse(keys(arg(view, "nocodeformdesigner.setRefPropDisp")).contains("note"));
        designer(view).filterConfig("listTreeConfig", "f_order", Map.of());
        assertFalse(ids((List<ShowColumnInfo>) ((Map<String, Object>) arg(view, "nocodeformdesigner.setListTreeConfig")).get("data")).contains("note"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void ruleChecksAndOrderByField() {
        // Two extra biz rules chain fields: 705 sets amount from title, and 704 sets billno from
        // amount.
        State.list("rules").add(JSON.parseObject("{id: '704', formid: 'f_order', ruletype: '1', valuetype: '0',"
                + " depfldkeys: 'amount', affectfldkeys: 'billno'}"));
        State.list("rules").add(JSON.parseObject("{id: '705', formid: 'f_order', ruletype: '1', valuetype: '0',"
                + " depfldkeys: 'title', affectfldkeys: 'amount'}"));
        FormView view = open("f_order");
        designer(view).ruleEvent("getBizRules", Map.of("formId", "f_order", "fieldKey", "title"));
        // Asked for title, 705, which depends on title, comes first. 704, which depends on the
        // amount that 705 sets, comes last, with the existing rule 702 between them.
        assertEquals(List.of("705", "702", "704"), ((List<Map<String, Object>>) arg(view, "nocodeformdesigner.setBizRules")).stream()
                .map(r -> r.get("ruleId")).collect(Collectors.toList()));

        int rules = State.list("rules").size();
        // Each incomplete rule is rejected with its own message, checked in this order: missing
        // name, a 13-character name over the limit of 12, missing related form, missing filter and
        // missing assignment.
        designer(view).ruleEvent("saveFormRule", Map.of("formId", "f_order"));
        assertEquals("请输入规则名称", arg(view, "showErrorNotification"));
        designer(view).ruleEvent("saveFormRule", Map.of("formId", "f_order", "name", "一二三四五六七八九十一二三"));
        assertEquals("规则名称最长支持12个字符", arg(view, "showErrorNotification"));
        designer(view).ruleEvent("saveBizRule", Map.of("formId", "f_order"));
        assertEquals("请选择要查找的表单", arg(view, "showErrorNotification"));
        designer(view).ruleEvent("saveBizRule", Map.of("formId", "f_order", "relationFormId", "f_customer"));
        assertEquals("请录入筛选条件", arg(view, "showErrorNotification"));
        designer(view).ruleEvent("saveBizRule", JSON.parseObject("{formId: 'f_order', relationFormId: 'f_customer',"
                + " filterInfos: [{fieldKey: 'id', valueField: 'customer'}]}"));
        assertEquals("请录入赋值字段", arg(view, "showErrorNotification"));
        // None of the rejected saves adds a rule.
        assertEquals(rules, State.list("rules").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void associationFieldsAreFreeOrBoundToThisField() {
        JSONArray items = items("f_order");
        // Two more references to f_customer are added, and customer3 is then bound by an
        // association from another source field.
        for (String key : new String[] {"customer2", "customer3"}) {
            items.add(JSON.parseObject("{_Type_: 'NoCodeRefBillField', Id: '" + key + "', Key: '" + key
                    + "', Name: '" + key + "', FieldName: 'f" + key + "', BillEntityId: 'f_customer'}"));
        }
        State.list("associations").add(JSON.parseObject("{sourceFormId: 'f_customer', sourceFieldKey: 'other',"
                + " targetFormId: 'f_order', targetFieldKey: 'customer3'}"));
        FormView view = open("f_customer");
        designer(view).ruleEvent("getAvailableAssociationFields", "f_customer", "orders", "f_order");
        Map<String, Object> fields = (Map<String, Object>) arg(view, "nocodeformdesigner.setAvailableAssociationFields");
        // customer3 is left out because another field already uses it, while customer, bound to
        // orders, and the free customer2 are listed.
        assertEquals(List.of("customer", "customer2"), ((List<ShowColumnInfo>) fields.get("data")).stream()
                .map(ShowColumnInfo::getId).collect(Collectors.toList()));

        // Rebinding orders to customer2 succeeds, and the stored association then targets
        // customer2.
        designer(view).ruleEvent("updateAssociation", "f_customer", "orders", "f_order", "customer2");
        assertEquals(Map.of("state", "success"), arg(view, "nocodeformdesigner.updateAssociation"));
        assertEquals("customer2", State.find("associations", "sourceFieldKey", "orders").getString("targetFieldKey"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void referenceSubColumnsStopAtThreeLevels() {
        JSONArray items = items("f_order");
        // One single reference and one multi reference to the form itself are added, and only the
        // single one becomes a column.
        items.add(JSON.parseObject("{_Type_: 'NoCodeRefBillField', Id: 'o7', Key: 'parent', Name: '上级',"
                + " FieldName: 'fparent', BillEntityId: 'f_order'}"));
        items.add(JSON.parseObject("{_Type_: 'NoCodeMulRefBillField', Id: 'o8', Key: 'related', Name: '相关',"
                + " FieldName: 'frelated', BillEntityId: 'f_order', Multi: '1'}"));
        FormView view = open("f_order");
        designer(view).filterConfig("listTreeConfig", "f_order", Map.of());
        List<ShowColumnInfo> columns = (List<ShowColumnInfo>) ((Map<String, Object>) arg(view, "nocodeformdesigner.setListTreeConfig")).get("data");
        assertEquals(List.of("title", "amount", "customer", "owner", "dept", "parent"), NoCodeFormDesignerPluginTest.ids(columns));
        ShowColumnInfo column = columns.get(5);
        // Following the last child at each level walks from parent.parent down to
        // parent.parent.parent.parent.
        for (String id : new String[] {"parent.parent", "parent.parent.parent", "parent.parent.parent.parent"}) {
            List<ShowColumnInfo> children = (List<ShowColumnInfo>) column.getOption().get("children");
            column = children.get(children.size() - 1);
            assertEquals(id, column.getId());
        }
        // After three nested levels below the top column, no further children are built.
        assertNull(column.getOption().get("children"));
    }
}
