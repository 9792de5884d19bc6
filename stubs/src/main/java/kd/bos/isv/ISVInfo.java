// Stand-in for the platform's ISVInfo (the current developer/ISV identity).
package kd.bos.isv;

public class ISVInfo {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
