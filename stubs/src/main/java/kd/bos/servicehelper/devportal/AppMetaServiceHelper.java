// Stand-in for the platform's AppMetaServiceHelper.
package kd.bos.servicehelper.devportal;

import java.util.Map;

import kd.bos.metadata.devportal.AppMetadata;

public class AppMetaServiceHelper {
    public static AppMetadata loadAppMetadataById(String appId) {
        throw new UnsupportedOperationException("AppMetaServiceHelper.loadAppMetadataById");
    }

    public static Map<String, Object> save(AppMetadata appMetadata) {
        throw new UnsupportedOperationException("AppMetaServiceHelper.save");
    }
}
