// Stand-in for the platform's ShowColumnInfo (a column offered for a form: id, caption, type, option).
package kd.bos.nocode.utils;

import java.util.Map;

public class ShowColumnInfo {
    private String id;
    private String caption;
    private String type;
    private String typeCaption;
    private Map<String, Object> option;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeCaption() {
        return typeCaption;
    }

    public void setTypeCaption(String typeCaption) {
        this.typeCaption = typeCaption;
    }

    public Map<String, Object> getOption() {
        return option;
    }

    public void setOption(Map<String, Object> option) {
        this.option = option;
    }
}
