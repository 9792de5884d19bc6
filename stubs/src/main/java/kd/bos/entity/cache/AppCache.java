// Stand-in for the platform's AppCache.
package kd.bos.entity.cache;

public class AppCache {

    public static IAppCache get(String appId) {
        throw new UnsupportedOperationException("AppCache.get");
    }
}
