// Stand-in for the platform's Property (a designer property of an element type).
package kd.bos.metadata.domainmodel;

import java.util.Map;

public class Property {

    private String propertyName;
    private Map<String, Object> editor;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public Map<String, Object> getEditor() {
        return editor;
    }

    public void setEditor(Map<String, Object> editor) {
        this.editor = editor;
    }
}
