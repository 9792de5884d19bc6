// Stand-in for the platform's EntityMetadataCache: runtime entity types built from the forms of the state.
package kd.bos.entity;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.BillNoProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.exception.KDException;
import kd.bos.nocode.ext.property.NoCodeMulRefBillProp;
import kd.bos.standin.State;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String number) {
        return type(number);
    }

    public static MainEntityType getDataEntityTypeById(String id) {
        return type(id);
    }

    /** A platform entity ("bos_…", kept in a list of the state, not a form) has only its name and primary key "id". */
    private static MainEntityType type(String idOrNumber) {
        JSONObject form = State.form(idOrNumber);
        return build(form == null && idOrNumber.startsWith("bos_") ? new JSONObject().fluentPut("number", idOrNumber) : form);
    }

    public static Operations getDataEntityOperations(String entityNumber) {
        Operations operations = new Operations();
        operations.setSave(getDataEntityOperate(entityNumber, "save") == null ? null : "save");
        return operations;
    }

    /** The operation of this key that the form allows ("operations" of the form in the state), else null. */
    public static Map<String, Object> getDataEntityOperate(String entityNumber, String operationKey) {
        JSONObject form = State.form(entityNumber);
        String type = form == null ? null : State.obj(form, "operations").getString(operationKey);
        return type == null ? null : Map.of("key", operationKey, "type", type);
    }

    /** The form's entity items become properties, typed by their "_Type_" (also for designer content not saved yet). */
    public static BillEntityType build(JSONObject form) {
        if (form == null) {
            throw new KDException("表单不存在");
        }
        BillEntityType type = new BillEntityType();
        type.setName(form.getString("number"));
        type.setDisplayName(new LocaleString(form.getString("name")));
        DynamicProperty pk = new DynamicProperty();
        pk.setName("id");
        pk.setParent(type);
        type.setPrimaryKey(pk);
        Map<String, EntryType> entries = new java.util.HashMap<>();
        for (JSONObject item : State.entityItems(form)) {
            String itemType = item.getString("_Type_");
            if (itemType.endsWith("EntryEntity")) {
                EntryType entry = new EntryType();
                entry.setName(item.getString("Key"));
                entries.put(item.getString("Id"), entry);
            }
            if (item.getString("FieldName") == null) {
                continue;
            }
            DynamicProperty prop = newProperty(itemType, item);
            prop.setType(itemType);
            prop.setName(item.getString("Key"));
            prop.setDisplayName(new LocaleString(item.getString("Name")));
            prop.setParent(entries.containsKey(item.getString("ParentId")) ? entries.get(item.getString("ParentId")) : type);
            type.getProperties().add(prop);
        }
        return type;
    }

    private static DynamicProperty newProperty(String itemType, JSONObject item) {
        if (itemType.matches(".*(RefBill|User|Org)Field")) {
            NoCodeMulRefBillProp prop = new NoCodeMulRefBillProp();
            String billEntityId = itemType.startsWith("User") ? "bos_user"
                    : itemType.startsWith("Org") ? "bos_adminorg" : item.getString("BillEntityId");
            JSONObject refForm = State.form(billEntityId);
            prop.setBillEntityId(billEntityId);
            prop.setBillEntityNumber(refForm == null ? billEntityId : refForm.getString("number"));
            prop.setMultiSelect(item.getBooleanValue("Multi"));
            return prop;
        }
        if ("BillNoField".equals(itemType)) {
            return new BillNoProp();
        }
        return "GeoPointField".equals(itemType) ? new GeoPointProp() : new DynamicProperty();
    }
}
