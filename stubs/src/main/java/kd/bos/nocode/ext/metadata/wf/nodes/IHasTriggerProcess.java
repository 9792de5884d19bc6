// Stand-in for the platform's IHasTriggerProcess: a node that can trigger other processes.
package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.nocode.utils.NoCodeWorkflowServiceUtil;

public interface IHasTriggerProcess {

    // A comma-separated list of process ids.
    String getTriggerProcess();

    // The names of the trigger processes, among the processes of the form, comma-separated.
    default String getTriggerProcessDisp(String formId) {
        List<String> ids = Arrays.asList(getTriggerProcess().split(","));
        return NoCodeWorkflowServiceUtil.getProcessesByEntityNumber(formId).stream()
                .filter(p -> ids.contains(String.valueOf(p.get("id")))).map(p -> String.valueOf(p.get("name")))
                .collect(Collectors.joining(","));
    }
}
