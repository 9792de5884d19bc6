// Stand-in for the platform's DomainModelType (a designer domain model: categories of element types).
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DomainModelType {

    private List<Category> categories = new ArrayList<>();

    /** The serializer's type of a domain model ("_Type_" DomainModelType); its parts bind by property name. */
    public static List<IDataEntityType> getDomainModelTypeEntityTypes() {
        return List.of(new IDataEntityType() {
            @Override
            public String getName() {
                return DomainModelType.class.getSimpleName();
            }

            @Override
            public ISimpleProperty getPrimaryKey() {
                return null;
            }

            @Override
            public Object createInstance() {
                return new DomainModelType();
            }
        });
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
