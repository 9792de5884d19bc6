// Stand-in for the platform's InParams.
package kd.bos.nocode.ext.metadata.wf.nodes.automicro;

import java.util.List;

public class InParams {
    private List<InParam> params;

    public List<InParam> getParams() {
        return params;
    }

    public void setParams(List<InParam> params) {
        this.params = params;
    }
}
