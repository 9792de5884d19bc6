/*
 * Holds four independent string properties behind plain getters and setters. Nothing validates
 * them or links one to another, so any of them stays null until it is set.
 */
package kd.bos.nocode.wf.designer.pojo;

/**
 * A user or org field of a node's form, offered as a participant.
 */
public class UserOrOrgFieldInfo {

    /**
     * Kept apart from fieldName; nothing in this class derives one from the other.
     */
    private String id;

    private String fieldName;

    private String fieldType;

    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
