// Stand-in for the platform's NcEntityTypeUtil (no-code entity metadata lookups).
package kd.bos.nocode.utils;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.standin.State;

public class NcEntityTypeUtil {

    public static JSONObject buildRefBillData(Map<String, Object> param, String bizappId) {
        throw new UnsupportedOperationException("NcEntityTypeUtil.buildRefBillData");
    }

    public static List<ShowColumnInfo> buildRefBillPropsData(String billEntityId) {
        throw new UnsupportedOperationException("NcEntityTypeUtil.buildRefBillPropsData");
    }

    public static NoCodeTreeNode buildRefBillTreeData(String bizappId, String parentId, String ignoreCosmicForm) {
        throw new UnsupportedOperationException("NcEntityTypeUtil.buildRefBillTreeData");
    }

    public static Map<String, Object> defaultOptionCustom(IDataEntityProperty property) {
        throw new UnsupportedOperationException("NcEntityTypeUtil.defaultOptionCustom");
    }

    public static boolean existProperty(MainEntityType dt, String propName) {
        return findProperty(dt, propName) != null;
    }

    public static IDataEntityProperty findProperty(MainEntityType dt, String propName) {
        return dt.findProperty(propName);
    }

    public static String getBillCaption(String billEntityId, String pkValue, String dispPropName) {
        throw new UnsupportedOperationException("NcEntityTypeUtil.getBillCaption");
    }

    public static String getDataType(IDataEntityProperty property) {
        throw new UnsupportedOperationException("NcEntityTypeUtil.getDataType");
    }

    public static String getDataTypeCaption(String dataType) {
        throw new UnsupportedOperationException("NcEntityTypeUtil.getDataTypeCaption");
    }

    public static String getDisplayProperties(String formNumber) {
        throw new UnsupportedOperationException("NcEntityTypeUtil.getDisplayProperties");
    }

    public static String getFormCaption(String formId) {
        JSONObject form = State.form(formId);
        return form == null ? null : form.getString("name");
    }

    public static BillEntityType getMainEntityType(String formId) {
        return (BillEntityType) EntityMetadataCache.getDataEntityTypeById(formId);
    }

    public static Object getMockDataByType(String type) {
        throw new UnsupportedOperationException("NcEntityTypeUtil.getMockDataByType");
    }

    public static String getRealBillEntityId(String billEntityId) {
        JSONObject form = State.form(billEntityId);
        return form == null ? billEntityId : form.getString("id");
    }

    public static String getRealBillEntityNumber(String formId) {
        JSONObject form = State.form(formId);
        return form == null ? formId : form.getString("number");
    }

    public static List<ValueMapItem> getSelectItems(String type) {
        throw new UnsupportedOperationException("NcEntityTypeUtil.getSelectItems");
    }

    public static List<ShowColumnInfo> getShowColumns(String formId, Predicate<IDataEntityProperty> predicate) {
        throw new UnsupportedOperationException("NcEntityTypeUtil.getShowColumns");
    }

    public static List<ShowColumnInfo> getShowColumnsIncludePk(String formId, Predicate<IDataEntityProperty> predicate) {
        throw new UnsupportedOperationException("NcEntityTypeUtil.getShowColumnsIncludePk");
    }

    public static List<ShowColumnInfo> getShowColumnsWithCustom(String formId, Predicate<IDataEntityProperty> predicate,
            Function<IDataEntityProperty, Map<String, Object>> optionCustom,
            BiConsumer<IDataEntityProperty, ShowColumnInfo> infoCustom) {
        throw new UnsupportedOperationException("NcEntityTypeUtil.getShowColumnsWithCustom");
    }

    public static List<ShowColumnInfo> getShowColumnsWithCustom(BillEntityType dt, Predicate<IDataEntityProperty> predicate,
            Function<IDataEntityProperty, Map<String, Object>> optionCustom,
            BiConsumer<IDataEntityProperty, ShowColumnInfo> infoCustom) {
        throw new UnsupportedOperationException("NcEntityTypeUtil.getShowColumnsWithCustom");
    }

    public static boolean isFormExist(String formId) {
        return State.form(formId) != null;
    }
}
