// Stand-in for the platform's FormConfig.
package kd.bos.form;

public class FormConfig {

    private String entityTypeId;

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }
}
