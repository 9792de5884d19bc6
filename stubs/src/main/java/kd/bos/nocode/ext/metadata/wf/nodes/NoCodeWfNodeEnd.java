// Stand-in for the platform's NoCodeWfNodeEnd.
package kd.bos.nocode.ext.metadata.wf.nodes;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

public class NoCodeWfNodeEnd extends NoCodeWfNode {
    public NoCodeWfNodeEnd() {
        setType("end");
    }
}
