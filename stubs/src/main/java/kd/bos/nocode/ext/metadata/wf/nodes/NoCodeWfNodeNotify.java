// Stand-in for the platform's NoCodeWfNodeNotify.
package kd.bos.nocode.ext.metadata.wf.nodes;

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
}
