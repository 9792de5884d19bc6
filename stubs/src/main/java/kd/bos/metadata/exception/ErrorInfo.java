// Stand-in for the platform's ErrorInfo (a metadata validation error on a designer item).
package kd.bos.metadata.exception;

public class ErrorInfo {

    private final String itemId;
    private final String errorMsg;

    public ErrorInfo(String itemId, String errorMsg) {
        this.itemId = itemId;
        this.errorMsg = errorMsg;
    }

    public String getItemId() {
        return itemId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
