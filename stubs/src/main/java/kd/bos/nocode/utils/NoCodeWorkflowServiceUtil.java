// Stand-in for the platform's NoCodeWorkflowServiceUtil.
package kd.bos.nocode.utils;

import java.util.List;
import java.util.Map;

public class NoCodeWorkflowServiceUtil {

    public static List<Map<String, Object>> getProcessesByEntityNumber(String entityNumber) {
        throw new UnsupportedOperationException("NoCodeWorkflowServiceUtil.getProcessesByEntityNumber");
    }
}
