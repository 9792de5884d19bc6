// Stand-in for the platform's SettingItem.
package kd.bos.nocode.ext.metadata.wf.info;

public class SettingItem {
    private String calcId;
    private String assignment;
    private String expression;

    public String getCalcId() {
        return calcId;
    }

    public void setCalcId(String calcId) {
        this.calcId = calcId;
    }

    public String getAssignment() {
        return assignment;
    }

    public void setAssignment(String assignment) {
        this.assignment = assignment;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
