// Stand-in for the platform's DcBinder (binding settings of a DcJsonSerializer).
package kd.bos.dataentity.serialization;

public class DcBinder {

    private String lcId;

    public void setLCId(String lcId) {
        this.lcId = lcId;
    }
}
