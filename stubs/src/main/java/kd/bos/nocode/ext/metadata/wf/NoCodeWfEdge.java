// Stand-in for the platform's NoCodeWfEdge.
package kd.bos.nocode.ext.metadata.wf;

public class NoCodeWfEdge extends NoCodeWfGraphCell {
    public NoCodeWfEdge() {
        setType("edge");
    }
}
