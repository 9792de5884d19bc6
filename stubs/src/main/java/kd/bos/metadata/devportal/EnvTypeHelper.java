// Stand-in for the platform's EnvTypeHelper.
package kd.bos.metadata.devportal;

public class EnvTypeHelper {

    public static boolean isDeploying() {
        throw new UnsupportedOperationException("EnvTypeHelper.isDeploying");
    }
}
