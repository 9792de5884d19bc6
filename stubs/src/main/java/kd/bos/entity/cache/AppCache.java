// Stand-in for the platform's AppCache: an app's cache, kept in the state's "appCache" under the app.
package kd.bos.entity.cache;

import kd.bos.standin.State;

public class AppCache {

    public static IAppCache get(String appId) {
        return (key, value) -> State.obj(State.obj(State.root(), "appCache"), appId).put(key, value);
    }
}
