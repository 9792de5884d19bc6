// Stand-in for the platform's BusinessDataServiceHelper: records of the state's forms as data entities.
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.standin.State;

public class BusinessDataServiceHelper {

    /** The record with this pk of the form (by id or number), its values under their property names; null when none. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        JSONObject record = State.record(State.form(entityName), pk);
        if (record == null) {
            return null;
        }
        DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
        record.forEach(object::set);
        return object;
    }
}
