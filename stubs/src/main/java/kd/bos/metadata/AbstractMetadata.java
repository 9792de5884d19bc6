// Stand-in for the platform's AbstractMetadata (base of designer metadata).
package kd.bos.metadata;

public class AbstractMetadata {

    private String bizappId;

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }
}
