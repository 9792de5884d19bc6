// Stand-in for the platform's MetaLogType (kinds of metadata log entries).
package kd.bos.metadata.dao;

public enum MetaLogType {
    FormDesign("FormDesign");

    private final String value;

    MetaLogType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
