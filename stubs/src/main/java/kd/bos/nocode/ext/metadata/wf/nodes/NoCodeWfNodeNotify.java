// Stand-in for the platform's NoCodeWfNodeNotify.
package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.Objects;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantInfo;

public class NoCodeWfNodeNotify extends NoCodeWfNode {
    private String notifytype;
    private String content;
    private ParticipantInfo receiver;

    public NoCodeWfNodeNotify() {
        setType("notify");
    }

    public String getNotifytype() {
        return notifytype;
    }

    public void setNotifytype(String notifytype) {
        this.notifytype = notifytype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ParticipantInfo getReceiver() {
        return receiver;
    }

    public void setReceiver(ParticipantInfo receiver) {
        this.receiver = receiver;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        NoCodeWfNodeNotify that = (NoCodeWfNodeNotify) o;
        return Objects.equals(notifytype, that.notifytype) && Objects.equals(content, that.content)
                && Objects.equals(receiver, that.receiver);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), notifytype, content, receiver);
    }
}
