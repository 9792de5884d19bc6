// Stand-in for the platform's SaveServiceHelper: saves platform entities into their lists of the state.
package kd.bos.servicehelper.operation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.State;

public class SaveServiceHelper {
    /** Each object by its entity type's properties, replacing the row of its id; a new one gets an id. */
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            MainEntityType type = (MainEntityType) dataEntity.getDataEntityType();
            if (dataEntity.get("id") == null) {
                dataEntity.set("id", String.valueOf(State.nextId()));
            }
            JSONObject row = new JSONObject();
            for (DynamicProperty property : type.getProperties()) {
                row.put(property.getName(), dataEntity.get(property.getName()));
            }
            JSONArray rows = State.list(QueryServiceHelper.LISTS.get(type.getName()));
            rows.removeIf(r -> ((JSONObject) r).getString("id").equals(dataEntity.getString("id")));
            rows.add(row);
        }
        return dataEntities;
    }
}
