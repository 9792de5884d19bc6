// Stand-in for the platform's DispProp (a display property offered for a reference field).
package kd.bos.nocode.ext.metadata.entity.helper;

public class DispProp {

    private String properyKey;
    private String propertyCaption;

    public String getProperyKey() {
        return properyKey;
    }

    public void setProperyKey(String properyKey) {
        this.properyKey = properyKey;
    }

    public String getPropertyCaption() {
        return propertyCaption;
    }

    public void setPropertyCaption(String propertyCaption) {
        this.propertyCaption = propertyCaption;
    }
}
