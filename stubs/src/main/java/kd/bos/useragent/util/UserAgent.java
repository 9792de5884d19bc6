// Stand-in for the platform's parsed user agent.
package kd.bos.useragent.util;

public class UserAgent {

    private final OperatingSystem operatingSystem;

    public UserAgent(String userAgent) {
        this.operatingSystem = new OperatingSystem(userAgent);
    }

    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }
}
