// Stand-in for the platform's PageCache, kept in memory.
package kd.bos.form;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PageCache implements IPageCache {

    // synchronized: the form designer plug-in reads the cache from a pool thread
    private final Map<String, String> values = Collections.synchronizedMap(new HashMap<>());

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void put(Map<String, String> values) {
        this.values.putAll(values);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
