// Stand-in for the platform's ISVService.
package kd.bos.isv;

public class ISVService {
    public static ISVInfo getISVInfo() {
        throw new UnsupportedOperationException("ISVService.getISVInfo");
    }
}
