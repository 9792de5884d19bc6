// Stand-in for the platform's NoCodeWorkflowServiceUtil: the process models of the state by their trigger form.
package kd.bos.nocode.utils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.State;

public class NoCodeWorkflowServiceUtil {

    /** The processes that the form (id or number) triggers: id, number and name of each. */
    public static List<Map<String, Object>> getProcessesByEntityNumber(String entityNumber) {
        JSONObject form = State.form(entityNumber);
        return State.all("processModels", "entityId", form == null ? entityNumber : form.getString("id")).stream()
                .map(m -> Map.<String, Object>of("id", m.getString("id"), "number", m.getString("number"), "name", m.getString("name")))
                .collect(Collectors.toList());
    }
}
