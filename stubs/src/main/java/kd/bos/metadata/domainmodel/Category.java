// Stand-in for the platform's Category (a group of element types in a domain model).
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.List;

public class Category {

    private String id;
    private List<ElementType> elementTypes = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ElementType> getElementTypes() {
        return elementTypes;
    }

    public void setElementTypes(List<ElementType> elementTypes) {
        this.elementTypes = elementTypes;
    }
}
