// Stand-in for the platform's ParticipantItem.
package kd.bos.nocode.ext.metadata.wf.info;

import java.util.Objects;

public class ParticipantItem {
    private String id;
    private String menuId;
    private String menuType;
    private String formNumber;
    private boolean valid = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ParticipantItem that = (ParticipantItem) o;
        return valid == that.valid && Objects.equals(id, that.id)
                && Objects.equals(menuId, that.menuId) && Objects.equals(menuType, that.menuType)
                && Objects.equals(formNumber, that.formNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(valid, id, menuId, menuType, formNumber);
    }
}
