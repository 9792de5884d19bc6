// Stand-in for the platform's NcEntityTypeUtil (no-code entity metadata lookups).
package kd.bos.nocode.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.nocode.constant.CommonConstants;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.util.NoCodeTemplateUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.State;

public class NcEntityTypeUtil {

    /** Field types (by pattern) to process data types. */
    private static final Map<String, String> DATA_TYPES = Map.of(".*(Decimal|Integer|Amount|Qty|Price).*", "number",
            ".*Date.*", "date", "TimeField", "time", ".*(CheckBox|Boolean).*", "bool", ".*(Combo|Radio).*", "combo");

    private static final Map<String, String> DATA_TYPE_CAPTIONS = Map.ofEntries(Map.entry("text", "文本"), Map.entry("number", "数字"),
            Map.entry("date", "日期"), Map.entry("time", "时间"), Map.entry("bool", "逻辑"), Map.entry("combo", "下拉列表"),
            Map.entry("user", "人员"), Map.entry("person", "人员"), Map.entry("org", "组织"), Map.entry("refbill", "关联表单"),
            Map.entry("pk", "内码"));

    private static final Map<String, Object> MOCK_DATA = Map.ofEntries(Map.entry("text", "\"文本\""), Map.entry("combo", "\"1\""),
            Map.entry("date", "\"2020-01-01\""), Map.entry("time", "\"00:00:00\""), Map.entry("bool", true), Map.entry("number", 1),
            Map.entry("pk", 1), Map.entry("user", 1), Map.entry("person", 1), Map.entry("org", 1), Map.entry("refbill", 1));

    /** The forms that a reference can pick: of this app ("tab" currentApp) or of the other apps, found by "value" in name or number. */
    public static JSONObject buildRefBillData(Map<String, Object> param, String bizappId) {
        boolean currentApp = "currentApp".equals(param.get("tab"));
        String value = param.get("value") == null ? "" : param.get("value").toString();
        JSONArray data = new JSONArray();
        for (JSONObject app : refApps()) {
            if (currentApp == app.getString("id").equals(bizappId)) {
                refForms(app).stream().filter(f -> f.getString("name").contains(value) || f.getString("number").contains(value))
                        .forEach(f -> data.add(new JSONObject(new HashMap<>(Map.of("id", f.getString("id"), "number", f.getString("number"),
                                "name", f.getString("name"), "appId", app.getString("id"), "appName", app.getString("name"))))));
            }
        }
        JSONObject result = new JSONObject();
        result.put("tab", param.get("tab"));
        result.put("data", data);
        return result;
    }

    /** The referenced form's header fields as columns. */
    public static List<ShowColumnInfo> buildRefBillPropsData(String billEntityId) {
        return getMainEntityType(billEntityId).getProperties().stream().filter(p -> !(p.getParent() instanceof EntryType))
                .map(p -> {
                    ShowColumnInfo info = new ShowColumnInfo();
                    info.setId(p.getName());
                    info.setCaption(p.getDisplayName().getLocaleValue());
                    info.setType(p.getType());
                    return info;
                }).collect(Collectors.toList());
    }

    /** The app tree: each app (not a template app) with its forms, then users and orgs; with parentId, only that app's node. */
    public static NoCodeTreeNode buildRefBillTreeData(String bizappId, String parentId, String ignoreCosmicForm) {
        NoCodeTreeNode root = new NoCodeTreeNode("", "", null, new ArrayList<>());
        for (JSONObject app : refApps()) {
            NoCodeTreeNode appNode = new NoCodeTreeNode(app.getString("name"), app.getString("id"), root.getValue(), new ArrayList<>());
            refForms(app).forEach(f -> appNode.getChildren().add(
                    new NoCodeTreeNode(f.getString("name"), f.getString("id"), appNode.getValue(), new ArrayList<>())));
            if (appNode.getValue().equals(parentId)) {
                return appNode;
            }
            root.getChildren().add(appNode);
        }
        root.getChildren().add(new NoCodeTreeNode(CommonConstants.USER_DESC, "bos_user", root.getValue(), new ArrayList<>()));
        root.getChildren().add(new NoCodeTreeNode(CommonConstants.ORG_DESC, "bos_adminorg", root.getValue(), new ArrayList<>()));
        return root;
    }

    private static List<JSONObject> refApps() {
        Set<String> templateAppIds = NoCodeTemplateUtil.queryTemplateAppIds();
        return State.list("apps").stream().map(a -> (JSONObject) a).filter(a -> !templateAppIds.contains(a.getString("id")))
                .collect(Collectors.toList());
    }

    private static List<JSONObject> refForms(JSONObject app) {
        return State.all("forms", "appId", app.getString("id"));
    }

    /** A reference field's column names the form it refers to. */
    public static Map<String, Object> defaultOptionCustom(IDataEntityProperty property) {
        Map<String, Object> option = new HashMap<>();
        if (property instanceof INoCodeRefBillProp) {
            option.put("billEntityId", ((INoCodeRefBillProp) property).getBillEntityId());
        }
        return option;
    }

    public static boolean existProperty(MainEntityType dt, String propName) {
        return findProperty(dt, propName) != null;
    }

    public static IDataEntityProperty findProperty(MainEntityType dt, String propName) {
        return dt.findProperty(propName);
    }

    /** The referenced row's display property (its name when none is given), else the key itself. */
    public static String getBillCaption(String billEntityId, String pkValue, String dispPropName) {
        String prop = StringUtils.isBlank(dispPropName) ? "name" : dispPropName;
        if (!isFormExist(billEntityId) && !billEntityId.startsWith("bos_")) {
            return pkValue;
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(billEntityId, prop, new QFilter("id", "=", pkValue).toArray());
        return rows.isEmpty() || rows.get(0).getString(prop) == null ? pkValue : rows.get(0).getString(prop);
    }

    /** The process data type of a field: pk, user, org, refbill, or from its field type (text when none fits). */
    public static String getDataType(IDataEntityProperty property) {
        if (property.getParent() != null && property.getParent().getPrimaryKey() == property) {
            return "pk";
        }
        if (property instanceof INoCodeRefBillProp) {
            String billEntityId = ((INoCodeRefBillProp) property).getBillEntityId();
            return "bos_user".equals(billEntityId) ? "user" : "bos_adminorg".equals(billEntityId) ? "org" : "refbill";
        }
        String type = property instanceof DynamicProperty ? ((DynamicProperty) property).getType() : null;
        return type == null ? "text" : DATA_TYPES.entrySet().stream().filter(e -> type.matches(e.getKey()))
                .map(Map.Entry::getValue).findFirst().orElse("text");
    }

    public static String getDataTypeCaption(String dataType) {
        return DATA_TYPE_CAPTIONS.get(dataType);
    }

    /** The fields shown for a row: id and a form's header fields, or the fields every row of a platform entity's list has. */
    public static String getDisplayProperties(String formNumber) {
        if (isFormExist(formNumber)) {
            return "id," + buildRefBillPropsData(formNumber).stream().map(ShowColumnInfo::getId).collect(Collectors.joining(","));
        }
        List<JSONObject> rows = State.list(QueryServiceHelper.LISTS.get(formNumber)).toJavaList(JSONObject.class);
        return rows.isEmpty() ? "id" : rows.get(0).keySet().stream().filter(k -> rows.stream().allMatch(r -> r.containsKey(k)))
                .collect(Collectors.joining(","));
    }

    public static String getFormCaption(String formId) {
        JSONObject form = State.form(formId);
        return form == null ? null : form.getString("name");
    }

    public static BillEntityType getMainEntityType(String formId) {
        return (BillEntityType) EntityMetadataCache.getDataEntityTypeById(formId);
    }

    /** A literal of the type, standing for a variable when an expression is checked. */
    public static Object getMockDataByType(String type) {
        return MOCK_DATA.get(type);
    }

    /** The form id of a reference's target, also from its "appId,formId" form. */
    public static String getRealBillEntityId(String billEntityId) {
        JSONObject form = billEntityId == null ? null : State.form(billEntityId.substring(billEntityId.lastIndexOf(',') + 1));
        return form == null ? billEntityId : form.getString("id");
    }

    public static String getRealBillEntityNumber(String formId) {
        JSONObject form = State.form(formId);
        return form == null ? formId : form.getString("number");
    }

    /** The items of a data type (the state's "selectItems" under the type: name, value, itemVisible), else none. */
    public static List<ValueMapItem> getSelectItems(String type) {
        JSONArray items = State.obj(State.root(), "selectItems").getJSONArray(type);
        return items == null ? new ArrayList<>() : items.toJavaList(ValueMapItem.class);
    }

    public static List<ShowColumnInfo> getShowColumns(String formId, Predicate<IDataEntityProperty> predicate) {
        return getShowColumnsWithCustom(formId, predicate, NcEntityTypeUtil::defaultOptionCustom, null);
    }

    public static List<ShowColumnInfo> getShowColumnsIncludePk(String formId, Predicate<IDataEntityProperty> predicate) {
        BillEntityType dt = getMainEntityType(formId);
        List<ShowColumnInfo> columns = showColumns(List.of(dt.getPrimaryKey()), predicate, NcEntityTypeUtil::defaultOptionCustom, null);
        columns.addAll(showColumns(dt.getProperties(), predicate, NcEntityTypeUtil::defaultOptionCustom, null));
        return columns;
    }

    public static List<ShowColumnInfo> getShowColumnsWithCustom(String formId, Predicate<IDataEntityProperty> predicate,
            Function<IDataEntityProperty, Map<String, Object>> optionCustom,
            BiConsumer<IDataEntityProperty, ShowColumnInfo> infoCustom) {
        return getShowColumnsWithCustom(getMainEntityType(formId), predicate, optionCustom, infoCustom);
    }

    public static List<ShowColumnInfo> getShowColumnsWithCustom(BillEntityType dt, Predicate<IDataEntityProperty> predicate,
            Function<IDataEntityProperty, Map<String, Object>> optionCustom,
            BiConsumer<IDataEntityProperty, ShowColumnInfo> infoCustom) {
        return showColumns(dt.getProperties(), predicate, optionCustom, infoCustom);
    }

    private static List<ShowColumnInfo> showColumns(List<? extends IDataEntityProperty> properties, Predicate<IDataEntityProperty> predicate,
            Function<IDataEntityProperty, Map<String, Object>> optionCustom,
            BiConsumer<IDataEntityProperty, ShowColumnInfo> infoCustom) {
        List<ShowColumnInfo> columns = new ArrayList<>();
        for (IDataEntityProperty property : properties) {
            if (predicate != null && !predicate.test(property)) {
                continue;
            }
            ShowColumnInfo info = new ShowColumnInfo();
            info.setId(property.getName());
            info.setType(getDataType(property));
            info.setTypeCaption(getDataTypeCaption(info.getType()));
            info.setCaption(property.getDisplayName() != null ? property.getDisplayName().toString() : info.getTypeCaption());
            info.setOption(optionCustom == null ? new HashMap<>() : optionCustom.apply(property));
            if (infoCustom != null) {
                infoCustom.accept(property, info);
            }
            columns.add(info);
        }
        return columns;
    }

    public static boolean isFormExist(String formId) {
        return State.form(formId) != null;
    }
}
