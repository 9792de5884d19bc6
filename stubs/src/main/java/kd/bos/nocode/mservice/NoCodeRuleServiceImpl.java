// Stand-in for the platform's NoCodeRuleService implementation: builds a rule (entity bos_nocode_rule) from the designer's rule data, with its checks.
package kd.bos.nocode.mservice;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;

public class NoCodeRuleServiceImpl implements NoCodeRuleService {

    private static final String[] FIELDS = {"id", "name", "formid", "ruletype", "valuetype", "expression", "depfldkeys",
        "affectfldkeys", "trueaction"};

    private static final int MAX_NAME_LENGTH = 12;

    /**
     * Type 1, a value rule: the record of relationFormId found by filterInfos ({fieldKey, valueField}) gives its fields
     * to this form's (result: {source, target}). Type 2, a form rule: conditions (expression: {fieldKey, compare, value})
     * and actions (trueaction: {action, fieldKeys}), named.
     */
    @Override
    public DynamicObject genRule(Map<String, Object> data, int type) {
        MainEntityType ruleEntityType = EntityMetadataCache.getDataEntityType("bos_nocode_rule");
        for (String field : FIELDS) {
            DynamicProperty property = new DynamicProperty();
            property.setName(field);
            ruleEntityType.getProperties().add(property);
        }
        DynamicObject rule = new DynamicObject(ruleEntityType);
        rule.set("id", data.get("ruleId"));
        rule.set("formid", data.get("formId"));
        rule.set("name", data.get("name"));
        JSONObject json = new JSONObject(data);
        if (type == 1) {
            List<JSONObject> filterInfos = list(json, "filterInfos");
            List<JSONObject> result = list(json, "result");
            if (StringUtils.isBlank(json.getString("relationFormId"))) {
                throw new KDBizException("relationFormId is null");
            } else if (filterInfos.isEmpty()) {
                throw new KDBizException("filterInfos is null");
            } else if (result.isEmpty()) {
                throw new KDBizException("result is null");
            }
            rule.set("ruletype", "1");
            rule.set("valuetype", "0");
            rule.set("expression", JSON.toJSONString(Map.of("relationFormId", json.getString("relationFormId"),
                    "filterInfos", filterInfos, "result", result)));
            rule.set("depfldkeys", join(filterInfos.stream().map(f -> f.getString("valueField"))));
            rule.set("affectfldkeys", join(result.stream().map(r -> r.getString("target"))));
        } else {
            String name = json.getString("name");
            if (StringUtils.isBlank(name)) {
                throw new KDBizException("name is null");
            } else if (name.length() > MAX_NAME_LENGTH) {
                throw new KDBizException("name is too long");
            }
            List<JSONObject> conditions = list(json, "expression");
            List<JSONObject> actions = list(json, "trueaction");
            rule.set("ruletype", "0");
            rule.set("expression", JSON.toJSONString(conditions));
            rule.set("trueaction", JSON.toJSONString(actions));
            rule.set("depfldkeys", join(conditions.stream().map(c -> c.getString("fieldKey"))));
            rule.set("affectfldkeys", join(actions.stream().flatMap(a -> a.getJSONArray("fieldKeys").stream()).map(String::valueOf)));
        }
        return rule;
    }

    private static List<JSONObject> list(JSONObject data, String key) {
        return data.getJSONArray(key) == null ? List.of() : data.getJSONArray(key).toJavaList(JSONObject.class);
    }

    private static String join(java.util.stream.Stream<String> keys) {
        return keys.distinct().collect(Collectors.joining(","));
    }
}
