// Stand-in for the platform's EnvTypeHelper: whether the platform is deploying (the state's "deploying" flag).
package kd.bos.metadata.devportal;

import kd.bos.standin.State;

public class EnvTypeHelper {

    public static boolean isDeploying() {
        return State.root().getBooleanValue("deploying");
    }
}
