// Stand-in for the platform's implementation of NoCodeDefValueCalculatorService: a filter's rows as one condition expression.
package kd.bos.nocode.mservice;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.nocode.constant.WfConsts;

public class NoCodeDefValueCalculatorServiceImpl implements NoCodeDefValueCalculatorService {

    private static final Map<String, String> OPERATORS = Map.of("equal", "%s == %s", "not_equal", "%s != %s",
            "greater", "%s > %s", "greater_equal", "%s >= %s", "less", "%s < %s", "less_equal", "%s <= %s",
            "empty", "%s == null", "not_empty", "%s != null");

    /** The rows joined with "&&", e.g. "${model.amount} > 1000 && ${model.title} == \"a\""; an unknown compare type throws. */
    @Override
    public String getFilterInfo(List<Map<String, Object>> filters) {
        return filters.stream().map(f -> {
            String format = OPERATORS.get(String.valueOf(f.get("compareType")));
            if (format == null) {
                throw new IllegalArgumentException("无效的比较符：" + f.get("compareType"));
            }
            return String.format(format, f.get("fieldName"), literal((String) f.get("value")));
        }).collect(Collectors.joining(" && "));
    }

    /** A variable or a number as it is, a selection (a JSON array of {fieldValue}) by its first value, other text quoted. */
    private static String literal(String value) {
        if (value == null || WfConsts.varPattern.matcher(value).matches() || value.matches("-?\\d+(\\.\\d+)?")) {
            return value;
        }
        if (value.startsWith("[")) {
            JSONArray selected = JSON.parseArray(value);
            return selected.isEmpty() ? "null" : literal(selected.getJSONObject(0).getString("fieldValue"));
        }
        return JSON.toJSONString(value);
    }
}
