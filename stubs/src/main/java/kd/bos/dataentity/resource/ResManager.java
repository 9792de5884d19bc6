// Stand-in for the platform's ResManager (resource lookup falls back to the given text).
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... params) {
        if (params == null || params.length == 0) {
            return text;
        }
        return String.format(text, params);
    }
}
