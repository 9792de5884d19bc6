// Stand-in for the platform's NoCodeWfGraphCell: a node or edge of a process; type names its kind.
package kd.bos.nocode.ext.metadata.wf;

import java.util.Objects;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NoCodeWfGraphCell that = (NoCodeWfGraphCell) o;
        return Objects.equals(id, that.id) && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type);
    }
}
