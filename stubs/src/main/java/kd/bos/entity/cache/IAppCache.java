// Stand-in for the platform's IAppCache (kd.bos.cache.IAppCache): an app-scoped cache.
package kd.bos.entity.cache;

public interface IAppCache {

    void put(String key, Object value);
}
