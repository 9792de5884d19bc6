// Stand-in for the platform's AppReader.
package kd.bos.metadata.devportal;

public class AppReader {

    public static String getAppNumberById(String appId) {
        throw new UnsupportedOperationException("AppReader.getAppNumberById");
    }
}
