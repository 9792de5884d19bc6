// Stand-in for the platform's NoCodePermissionServiceHelper.
package kd.bos.servicehelper.permission.nocode;

import java.util.List;

import kd.bos.permission.nocode.model.Role;

public class NoCodePermissionServiceHelper {
    public static List<Role> getRoleByAppId(String appId) {
        throw new UnsupportedOperationException("NoCodePermissionServiceHelper.getRoleByAppId");
    }
}
