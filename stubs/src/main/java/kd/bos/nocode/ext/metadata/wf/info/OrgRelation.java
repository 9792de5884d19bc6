// Stand-in for the platform's OrgRelation.
package kd.bos.nocode.ext.metadata.wf.info;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class OrgRelation {
    private Map<String, Object[]> all = new HashMap<>();
    private Map<String, Object[]> manager = new HashMap<>();

    public Map<String, Object[]> getAll() {
        return all;
    }

    public void setAll(Map<String, Object[]> all) {
        this.all = all;
    }

    public Map<String, Object[]> getManager() {
        return manager;
    }

    public void setManager(Map<String, Object[]> manager) {
        this.manager = manager;
    }

    // Values are arrays whose items come back from JSON as maps, so relations are compared in JSON form.
    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass() && JSON.toJSON(this).equals(JSON.toJSON(o));
    }

    @Override
    public int hashCode() {
        return JSON.toJSON(this).hashCode();
    }
}
