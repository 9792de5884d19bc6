// Stand-in for the platform's OrgRelation.
package kd.bos.nocode.ext.metadata.wf.info;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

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

    // Values are arrays whose items come back from JSON as maps, so they are compared in JSON form.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OrgRelation that = (OrgRelation) o;
        return Objects.equals(JSON.toJSON(all), JSON.toJSON(that.all))
                && Objects.equals(JSON.toJSON(manager), JSON.toJSON(that.manager));
    }

    @Override
    public int hashCode() {
        return Objects.hash(JSON.toJSON(all), JSON.toJSON(manager));
    }
}
