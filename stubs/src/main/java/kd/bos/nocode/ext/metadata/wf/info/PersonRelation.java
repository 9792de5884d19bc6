// Stand-in for the platform's PersonRelation.
package kd.bos.nocode.ext.metadata.wf.info;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class PersonRelation {
    private Map<String, Object[]> oneself = new HashMap<>();
    private Map<String, Object[]> superior = new HashMap<>();

    public Map<String, Object[]> getOneself() {
        return oneself;
    }

    public void setOneself(Map<String, Object[]> oneself) {
        this.oneself = oneself;
    }

    public Map<String, Object[]> getSuperior() {
        return superior;
    }

    public void setSuperior(Map<String, Object[]> superior) {
        this.superior = superior;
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
