// Stand-in for the platform's NoCodeBizButton.
package kd.bos.nocode.ext.form.control;

public class NoCodeBizButton extends kd.bos.form.control.Button {

    private Object pkId;
    private String operationCaption;
    private String parentPageId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public String getOperationCaption() {
        return operationCaption;
    }

    public void setOperationCaption(String operationCaption) {
        this.operationCaption = operationCaption;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }
}
