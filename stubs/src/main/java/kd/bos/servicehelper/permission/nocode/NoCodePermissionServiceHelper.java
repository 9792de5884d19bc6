// Stand-in for the platform's NoCodePermissionServiceHelper: the app roles of the state.
package kd.bos.servicehelper.permission.nocode;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.permission.nocode.model.Role;
import kd.bos.standin.State;

public class NoCodePermissionServiceHelper {
    public static List<Role> getRoleByAppId(String appId) {
        return State.all("roles", "appId", appId).stream().map(r -> {
            Role role = new Role();
            role.setId(r.getString("id"));
            role.setName(r.getString("name"));
            role.setDescription(r.getString("description"));
            return role;
        }).collect(Collectors.toList());
    }
}
