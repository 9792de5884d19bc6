// Stand-in for the platform's ProcPublishResult.
package kd.bos.workflow.api.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProcPublishResult {
    private boolean success;
    private List<ValidateResultItem> validateResult = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<ValidateResultItem> getValidateResult() {
        return validateResult;
    }

    public void setValidateResult(List<ValidateResultItem> validateResult) {
        this.validateResult = validateResult;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProcPublishResult that = (ProcPublishResult) o;
        return success == that.success && Objects.equals(validateResult, that.validateResult);
    }

    @Override
    public int hashCode() {
        return Objects.hash(success, validateResult);
    }
}
