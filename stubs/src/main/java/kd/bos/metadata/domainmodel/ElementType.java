// Stand-in for the platform's ElementType (a designer element type of a domain model).
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ElementType {

    private String id;
    private String baseType;
    private Map<String, Object> accept;
    private List<Property> properties = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBaseType() {
        return baseType;
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }

    public Map<String, Object> getAccept() {
        return accept;
    }

    public void setAccept(Map<String, Object> accept) {
        this.accept = accept;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }
}
