// Stand-in for the platform's UrlService.
package kd.bos.url;

public class UrlService {
    public static String getDomainContextUrlByTenantCode(String tenantCode) {
        throw new UnsupportedOperationException("UrlService.getDomainContextUrlByTenantCode");
    }
}
