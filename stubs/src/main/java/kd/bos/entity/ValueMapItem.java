// Stand-in for the platform's ValueMapItem (one option of a combo field).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class ValueMapItem {

    private LocaleString name;
    private String value;
    private boolean itemVisible = true;

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isItemVisible() {
        return itemVisible;
    }

    public void setItemVisible(boolean itemVisible) {
        this.itemVisible = itemVisible;
    }
}
