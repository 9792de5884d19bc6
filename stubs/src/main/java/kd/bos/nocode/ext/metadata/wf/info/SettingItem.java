// Stand-in for the platform's SettingItem.
package kd.bos.nocode.ext.metadata.wf.info;

import java.util.Objects;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SettingItem that = (SettingItem) o;
        return Objects.equals(calcId, that.calcId) && Objects.equals(assignment, that.assignment)
                && Objects.equals(expression, that.expression);
    }

    @Override
    public int hashCode() {
        return Objects.hash(calcId, assignment, expression);
    }
}
