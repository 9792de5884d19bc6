// Stand-in for the platform's ISVService: the current developer (the state's "isv").
package kd.bos.isv;

import kd.bos.standin.State;

public class ISVService {
    public static ISVInfo getISVInfo() {
        ISVInfo info = new ISVInfo();
        info.setId(State.root().getString("isv"));
        return info;
    }
}
