// Stand-in for the platform's MsgItem.
package kd.bos.nocode.ext.metadata.wf.info;

import java.util.Objects;

public class MsgItem {
    private boolean check;
    private String content;

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MsgItem that = (MsgItem) o;
        return check == that.check && Objects.equals(content, that.content);
    }

    @Override
    public int hashCode() {
        return Objects.hash(check, content);
    }
}
