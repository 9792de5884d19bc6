// Stand-in for the platform's IHasTriggerProcess: a node that can trigger other processes.
package kd.bos.nocode.ext.metadata.wf.nodes;

public interface IHasTriggerProcess {

    // A comma-separated list of process ids.
    String getTriggerProcess();

    default String getTriggerProcessDisp(String formId) {
        throw new UnsupportedOperationException("IHasTriggerProcess.getTriggerProcessDisp");
    }
}
