// Stand-in for the platform's UserAgentUtils.
package kd.bos.useragent.util;

public class UserAgentUtils {

    public static UserAgent parseUserAgentString(String userAgent) {
        return new UserAgent(userAgent);
    }
}
