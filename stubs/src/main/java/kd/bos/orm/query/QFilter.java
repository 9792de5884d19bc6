// Stand-in for the platform's ORM filter condition QFilter (field, compare operator, value).
package kd.bos.orm.query;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public static QFilter like(String property, String value) {
        return new QFilter(property, "like", "%" + value + "%");
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }
}
