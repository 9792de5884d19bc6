// Stand-in for the platform's user-agent operating system.
package kd.bos.useragent.util;

import java.util.regex.Pattern;

public class OperatingSystem {

    // phones only: tablets (iPad, Android without "Mobile") are not mobile devices
    private static final Pattern MOBILE = Pattern.compile("(?i)mobile|iphone|ipod|windows phone");

    private final boolean mobileDevice;

    public OperatingSystem(String userAgent) {
        this.mobileDevice = userAgent != null && MOBILE.matcher(userAgent).find();
    }

    public boolean isMobileDevice() {
        return mobileDevice;
    }
}
