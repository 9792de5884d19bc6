// Stand-in for the platform's InParams.
package kd.bos.nocode.ext.metadata.wf.nodes.automicro;

import java.util.List;
import java.util.Objects;

public class InParams {
    private List<InParam> params;

    public List<InParam> getParams() {
        return params;
    }

    public void setParams(List<InParam> params) {
        this.params = params;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InParams that = (InParams) o;
        return Objects.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        return Objects.hash(params);
    }
}
