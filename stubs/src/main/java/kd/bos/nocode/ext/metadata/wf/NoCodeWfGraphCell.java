// Stand-in for the platform's NoCodeWfGraphCell: a node or edge of a process; type names its kind.
package kd.bos.nocode.ext.metadata.wf;

public class NoCodeWfGraphCell {
    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
