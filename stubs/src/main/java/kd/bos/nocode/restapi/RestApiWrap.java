// Stand-in for the platform's RestApiWrap: the no-code REST API over the state's forms, records, users and orgs.
package kd.bos.nocode.restapi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.exception.KDBizException;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.restapi.api.result.RestApiQueryResult;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.State;

public class RestApiWrap {

    /**
     * One page ("page_no" from 1, "page_size") of the rows that match every row of "filter" ({fieldName, compareType,
     * value}) and whose "select" fields (all when blank) hold the "search" text: {"data": RestApiQueryResult}.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> query(String formId, Map<String, Object> param) {
        int pageNo = param.get("page_no") == null ? 1 : Integer.parseInt(param.get("page_no").toString());
        int pageSize = param.get("page_size") == null ? 20 : Integer.parseInt(param.get("page_size").toString());
        String select = (String) param.get("select");
        String search = (String) param.get("search");
        List<Map<String, Object>> filter = param.get("filter") == null ? new ArrayList<>() : (List<Map<String, Object>>) param.get("filter");
        List<Map<String, Object>> rows = rows(formId).stream()
                .filter(r -> filter.stream().allMatch(f -> matches(f, r)))
                .map(r -> select(r, select))
                .filter(r -> search == null || search.isEmpty() || r.values().stream().anyMatch(v -> v != null && v.toString().contains(search)))
                .collect(Collectors.toList());
        RestApiQueryResult data = new RestApiQueryResult();
        data.setRows(rows.stream().skip((long) (pageNo - 1) * pageSize).limit(pageSize).collect(Collectors.toList()));
        data.setPageNo(pageNo);
        data.setPageSize(pageSize);
        data.setTotalCount(rows.size());
        data.setLastPage((long) pageNo * pageSize >= rows.size());
        return result(data);
    }

    /** The values a filter row on the field "fieldName" can take: the referenced rows for a reference, else the values in the records. */
    public Map<String, Object> getFilterItemLook(String formId, Map<String, Object> param) {
        String fieldName = (String) param.get("fieldName");
        IDataEntityProperty property = NcEntityTypeUtil.getMainEntityType(formId).findProperty(fieldName);
        if (property == null) {
            throw new KDBizException("字段不存在：" + fieldName);
        }
        List<Map<String, Object>> items = new ArrayList<>();
        if (property instanceof INoCodeRefBillProp) {
            // a row is named by the field's first display property ("name" when it has none), else by its id
            String displayProp = State.entityItems(State.form(formId)).stream().filter(i -> fieldName.equals(i.getString("Key")))
                    .map(i -> StringUtils.defaultIfBlank(i.getString("PropsDisplay"), "name").split(",")[0]).findFirst().orElse("name");
            rows(((INoCodeRefBillProp) property).getBillEntityId())
                    .forEach(r -> items.add(Map.of("value", r.getString("id"), "name", StringUtils.defaultIfBlank(r.getString(displayProp), r.getString("id")))));
        } else {
            rows(formId).stream().map(r -> r.get(fieldName)).filter(Objects::nonNull).map(Object::toString).distinct()
                    .forEach(v -> items.add(Map.of("value", v, "name", v)));
        }
        return result(items);
    }

    /** The columns of the form's list, its primary key first. */
    public Map<String, Object> listConfig(String formId, Map<String, Object> param) {
        return result(NcEntityTypeUtil.getShowColumnsIncludePk(formId, null));
    }

    /** The reference lines between the forms: each reference field with its form and the form it points at. */
    public Map<String, Object> getSvgLine() {
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Object o : State.list("forms")) {
            JSONObject form = (JSONObject) o;
            State.entityItems(form).stream().filter(i -> i.getString("BillEntityId") != null)
                    .forEach(i -> lines.add(Map.of("source", form.getString("id"), "field", i.getString("Key"), "target", i.getString("BillEntityId"))));
        }
        return result(lines);
    }

    private static Map<String, Object> result(Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("data", data);
        return result;
    }

    private static List<JSONObject> rows(String formId) {
        if (QueryServiceHelper.LISTS.containsKey(formId)) {
            return State.list(QueryServiceHelper.LISTS.get(formId)).stream().map(r -> (JSONObject) r).collect(Collectors.toList());
        }
        JSONObject form = State.form(formId);
        if (form == null) {
            throw new KDBizException("表单不存在：" + formId);
        }
        return State.records(form).stream().map(r -> (JSONObject) r).collect(Collectors.toList());
    }

    private static Map<String, Object> select(JSONObject row, String select) {
        if (select == null || select.isBlank()) {
            return new LinkedHashMap<>(row);
        }
        Map<String, Object> selected = new LinkedHashMap<>();
        Arrays.stream(select.split(",")).map(String::trim).forEach(f -> selected.put(f, row.get(f)));
        return selected;
    }

    /** Compare types: equal, not_equal, like, greater, greater_equal, less, less_equal, empty, not_empty; numbers compare as numbers. */
    private static boolean matches(Map<String, Object> filter, Map<String, Object> row) {
        Object value = row.get((String) filter.get("fieldName"));
        String text = value == null ? null : value.toString();
        String expected = filter.get("value") == null ? null : filter.get("value").toString();
        String compareType = String.valueOf(filter.get("compareType"));
        switch (compareType) {
            case "empty":
                return text == null || text.isEmpty();
            case "not_empty":
                return text != null && !text.isEmpty();
            case "like":
                return text != null && expected != null && text.contains(expected);
            default:
                if (text == null || expected == null) {
                    return "not_equal".equals(compareType) && !Objects.equals(text, expected);
                }
        }
        int comparison = isNumber(text) && isNumber(expected) ? new BigDecimal(text).compareTo(new BigDecimal(expected)) : text.compareTo(expected);
        switch (compareType) {
            case "equal":
                return comparison == 0;
            case "not_equal":
                return comparison != 0;
            case "greater":
                return comparison > 0;
            case "greater_equal":
                return comparison >= 0;
            case "less":
                return comparison < 0;
            case "less_equal":
                return comparison <= 0;
            default:
                throw new KDBizException("无效的比较符：" + compareType);
        }
    }

    private static boolean isNumber(String text) {
        return text.matches("-?\\d+(\\.\\d+)?");
    }
}
