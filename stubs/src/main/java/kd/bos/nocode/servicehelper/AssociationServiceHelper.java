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
            JSONObject association = (JSONObject) o;
            return formId.equals(association.getString("sourceFormId")) && fieldKeys.contains(association.getString("sourceFieldKey"))
                    || formId.equals(association.getString("targetFormId")) && fieldKeys.contains(association.getString("targetFieldKey"));
        });
    }

    /** Target field key to source field key, for the associations of the target form. */
    public static Map<String, String> getAssociatedFields(String targetFormId) {
        return State.all("associations", "targetFormId", targetFormId).stream()
                .collect(Collectors.toMap(a -> a.getString("targetFieldKey"), a -> a.getString("sourceFieldKey")));
    }

    /** Whether the source field is associated, with its target field key. */
    public static Tuple<Boolean, String> existAssociation(String sourceFormId, String sourceFieldKey) {
        JSONObject association = find(sourceFormId, sourceFieldKey);
        return new Tuple<>(association != null, association == null ? null : association.getString("targetFieldKey"));
    }

    public static void deleteAssociation(String sourceFormId, String sourceFieldKey) {
        State.list("associations").remove(find(sourceFormId, sourceFieldKey));
    }

    /** Associates the source field with the target field; a new target field must not hold data yet. */
    public static void updateAssociation(String sourceFormId, String sourceFieldKey, String targetFormId, String targetFieldKey) {
        JSONObject association = find(sourceFormId, sourceFieldKey);
        if (association != null && targetFormId.equals(association.getString("targetFormId")) && targetFieldKey.equals(association.getString("targetFieldKey"))) {
            return;
        }
        if (State.records(State.form(targetFormId)).stream().anyMatch(r -> ((JSONObject) r).get(targetFieldKey) != null)) {
            throw new KDBizException("targetFieldKey has data");
        }
        State.list("associations").remove(association);
        State.list("associations").add(new JSONObject(new HashMap<>(Map.of("sourceFormId", sourceFormId, "sourceFieldKey", sourceFieldKey,
                "targetFormId", targetFormId, "targetFieldKey", targetFieldKey))));
    }

    private static JSONObject find(String sourceFormId, String sourceFieldKey) {
        return State.all("associations", "sourceFormId", sourceFormId).stream()
                .filter(a -> sourceFieldKey.equals(a.getString("sourceFieldKey"))).findFirst().orElse(null);
    }
}
