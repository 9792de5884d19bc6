// Stand-in for the platform's AssociationServiceHelper: associations between reference-bill fields, kept in the state's "associations".
package kd.bos.nocode.servicehelper;

import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.Tuple;
import kd.bos.exception.KDBizException;
import kd.bos.standin.State;

public class AssociationServiceHelper {

    /** Removes the associations of these fields of the form, on either side. */
    public static void deleteAssociations(String formId, List<String> fieldKeys) {
        State.list("associations").removeIf(o -> {
            JSONObject a = (JSONObject) o;
            return formId.equals(a.getString("sourceFormId")) && fieldKeys.contains(a.getString("sourceFieldKey"))
                    || formId.equals(a.getString("targetFormId")) && fieldKeys.contains(a.getString("targetFieldKey"));
        });
    }

    /** Target field key to source field key, for the associations of the target form. */
    public static Map<String, String> getAssociatedFields(String targetFormId) {
        return State.all("associations", "targetFormId", targetFormId).stream()
                .collect(Collectors.toMap(a -> a.getString("targetFieldKey"), a -> a.getString("sourceFieldKey")));
    }

    /** Whether the source field is associated, with its target field key. */
    public static Tuple<Boolean, String> existAssociation(String sourceFormId, String sourceFieldKey) {
        JSONObject a = find(sourceFormId, sourceFieldKey);
        return new Tuple<>(a != null, a == null ? null : a.getString("targetFieldKey"));
    }

    public static void deleteAssociation(String sourceFormId, String sourceFieldKey) {
        State.list("associations").remove(find(sourceFormId, sourceFieldKey));
    }

    /** Associates the source field with the target field; a new target field must not hold data yet. */
    public static void updateAssociation(String sourceFormId, String sourceFieldKey, String targetFormId, String targetFieldKey) {
        JSONObject a = find(sourceFormId, sourceFieldKey);
        if (a != null && targetFormId.equals(a.getString("targetFormId")) && targetFieldKey.equals(a.getString("targetFieldKey"))) {
            return;
        }
        if (State.records(State.form(targetFormId)).stream().anyMatch(r -> ((JSONObject) r).get(targetFieldKey) != null)) {
            throw new KDBizException("targetFieldKey has data");
        }
        State.list("associations").remove(a);
        State.list("associations").add(new JSONObject(new HashMap<>(Map.of("sourceFormId", sourceFormId, "sourceFieldKey", sourceFieldKey,
                "targetFormId", targetFormId, "targetFieldKey", targetFieldKey))));
    }

    private static JSONObject find(String sourceFormId, String sourceFieldKey) {
        return State.all("associations", "sourceFormId", sourceFormId).stream()
                .filter(a -> sourceFieldKey.equals(a.getString("sourceFieldKey"))).findFirst().orElse(null);
    }
}
