// Stand-in for the platform's NoCodeWfNodeAutoMicroSrv.
package kd.bos.nocode.ext.metadata.wf.nodes.automicro;

import java.util.ArrayList;
import java.util.List;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

public class NoCodeWfNodeAutoMicroSrv extends NoCodeWfNode {
    private String documentation;
    private AutoService autoService = new AutoService();
    private List<InParams> inParams = new ArrayList<>();
    private List<OutParam> outParams = new ArrayList<>();

    public NoCodeWfNodeAutoMicroSrv() {
        setType("autoMicroSrv");
    }

    public String getDocumentation() {
        return documentation;
    }

    public void setDocumentation(String documentation) {
        this.documentation = documentation;
    }

    public AutoService getAutoService() {
        return autoService;
    }

    public void setAutoService(AutoService autoService) {
        this.autoService = autoService;
    }

    public List<InParams> getInParams() {
        return inParams;
    }

    public void setInParams(List<InParams> inParams) {
        this.inParams = inParams;
    }

    public List<OutParam> getOutParams() {
        return outParams;
    }

    public void setOutParams(List<OutParam> outParams) {
        this.outParams = outParams;
    }
}
