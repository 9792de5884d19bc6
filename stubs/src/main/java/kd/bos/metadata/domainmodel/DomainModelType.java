// Stand-in for the platform's DomainModelType (a designer domain model: categories of element types).
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DomainModelType {

    private List<Category> categories = new ArrayList<>();

    public static List<IDataEntityType> getDomainModelTypeEntityTypes() {
        throw new UnsupportedOperationException("DomainModelType.getDomainModelTypeEntityTypes");
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public ElementType getElementType(String id) {
        for (Category category : categories) {
            for (ElementType elementType : category.getElementTypes()) {
                if (elementType.getId().equals(id)) {
                    return elementType;
                }
            }
        }
        return null;
    }
}
