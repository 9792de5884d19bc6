// Stand-in for the platform's Operations.
package kd.bos.entity.operate;

public class Operations {

    private String save;

    public String getSave() {
        return save;
    }

    public void setSave(String save) {
        this.save = save;
    }
}
