// Stand-in for the platform's ErrorInfo (a metadata validation error on a designer item).
package kd.bos.metadata.exception;

public class ErrorInfo {

    private String itemId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
