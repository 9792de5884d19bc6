// Stand-in for the platform's CompareTypeEnum: the compare types of a filter row.
package kd.bos.nocode.ext.constant;

public enum CompareTypeEnum {
    EMPTY("empty"),
    NOT_EMPTY("not_empty"),
    CUR_USER("cur_user"),
    NOT_CUR_USER("not_cur_user");

    private final String id;

    CompareTypeEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
