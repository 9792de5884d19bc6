// Stand-in for the platform's UrlService: the request's domain URL from the state.
package kd.bos.url;

import org.apache.commons.lang3.StringUtils;

import kd.bos.standin.State;

public class UrlService {
    public static String getDomainContextUrlByTenantCode(String tenantCode) {
        return StringUtils.removeEnd(State.obj(State.root(), "request").getString("domainUrl"), "/");
    }
}
