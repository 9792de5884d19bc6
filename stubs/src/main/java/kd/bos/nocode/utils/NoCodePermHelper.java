// Stand-in for the platform's NoCodePermHelper: permissions from the current user's grants in the state, shares from its shares.
package kd.bos.nocode.utils;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.standin.State;

public class NoCodePermHelper {

    /** The current user's grant on this form of this app, or null. */
    private static JSONObject grant(String appId, String formId) {
        return State.list("grants").stream().map(o -> (JSONObject) o)
                .filter(g -> Objects.equals(g.getString("userId"), RequestContext.get().getUserId())
                        && Objects.equals(g.getString("appId"), appId) && Objects.equals(g.getString("formId"), formId))
                .findFirst().orElse(null);
    }

    public static boolean checkFuncPermInNoCode(FuncPermItemEnum item, String appId, String formId) {
        JSONObject grant = grant(appId, formId);
        return grant != null && grant.getJSONArray("perms").contains(item.name());
    }

    /** A grant with an "ownerField" reaches only the records whose that field holds the current user. */
    public static boolean checkDataPermInNoCode(String appId, String formId, Object pkId) {
        JSONObject grant = grant(appId, formId);
        if (grant == null) {
            return false;
        }
        String ownerField = grant.getString("ownerField");
        if (ownerField == null || pkId == null) {
            return true;
        }
        JSONObject record = State.record(State.form(formId), pkId);
        return record != null && RequestContext.get().getUserId().equals(record.getString(ownerField));
    }

    public static boolean isShare(String appId, String formId, String shareId) {
        JSONObject share = State.find("shares", "id", shareId);
        return share != null && Objects.equals(share.getString("appId"), appId) && Objects.equals(share.getString("formId"), formId);
    }

    public static boolean isViewShare(String shareId) {
        JSONObject share = State.find("shares", "id", shareId);
        return share != null && "view".equals(share.getString("type"));
    }

    public static boolean isAddShare(String shareId) {
        JSONObject share = State.find("shares", "id", shareId);
        return share != null && "add".equals(share.getString("type"));
    }

    public static Set<String> getNoViewFieldPermSet(String appId, String formId) {
        JSONObject grant = grant(appId, formId);
        JSONArray fields = grant == null ? null : grant.getJSONArray("noViewFields");
        return fields == null ? new HashSet<>() : new HashSet<>(fields.toJavaList(String.class));
    }

    /** The current user must hold "manage" on a form of the app. */
    public static void verifyManage(String bizappId) {
        boolean manage = State.all("grants", "appId", bizappId).stream()
                .anyMatch(g -> Objects.equals(g.getString("userId"), RequestContext.get().getUserId())
                        && g.getJSONArray("perms").contains("manage"));
        if (!manage) {
            throw new KDBizException("权限不足");
        }
    }

    /** A role name kept per language ({"zh_CN": ...}) in the current language; a plain name as it is. */
    public static String getRoleName(String name) {
        if (name == null || !name.startsWith("{")) {
            return name;
        }
        JSONObject names = JSON.parseObject(name);
        String lang = RequestContext.get().getLang() == null ? null : RequestContext.get().getLang().name();
        return names.getString(lang) != null ? names.getString(lang) : names.getString("zh_CN");
    }
}
