// Stand-in for the platform's OpenStyle.
package kd.bos.form;

public class OpenStyle {

    private ShowType showType;
    private String targetKey;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
