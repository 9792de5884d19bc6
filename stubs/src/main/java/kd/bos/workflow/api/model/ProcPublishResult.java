// Stand-in for the platform's ProcPublishResult.
package kd.bos.workflow.api.model;

import java.util.ArrayList;
import java.util.List;

public class ProcPublishResult {
    private boolean success;
    private final List<ValidateResultItem> validateResult = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<ValidateResultItem> getValidateResult() {
        return validateResult;
    }
}
