// Stand-in for the platform's MetaType (kinds of metadata objects).
package kd.bos.metadata.dao;

public enum MetaType {
    Form("Form");

    private final String value;

    MetaType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
