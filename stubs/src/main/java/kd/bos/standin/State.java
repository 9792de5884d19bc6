// Stand-in for the platform's stores: apps, forms, users, permissions, processes and records, read from one JSON state.
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import kd.bos.mvc.SessionManager;

public class State {

    private static final AtomicInteger DB_COUNT = new AtomicInteger();

    private static JSONObject root = new JSONObject();

    private static Connection db;

    public static void loadFile(Path file) throws IOException {
        load(Files.readString(file, StandardCharsets.UTF_8));
    }

    /** Replaces the whole state, the current request and the database with those of the given JSON. */
    public static void load(String json) {
        root = JSON.parseObject(json);
        JSONObject request = obj(root, "request");
        RequestContext ctx = new RequestContext();
        ctx.setUserId(request.getString("userId"));
        ctx.setOrgId(request.getLongValue("orgId"));
        ctx.setTenantCode(request.getString("tenantId"));
        ctx.setLang(Lang.valueOf(request.getString("lang") == null ? "zh_CN" : request.getString("lang")));
        ctx.setClient(request.getString("client"));
        ctx.setLoginIP(request.getString("loginIP"));
        ctx.setQueryString(request.getString("queryString"));
        ctx.setUserAgent(request.getString("userAgent"));
        RequestContext.set(ctx);
        SessionManager.reset();
        try {
            db = DriverManager.getConnection("jdbc:h2:mem:standin" + DB_COUNT.incrementAndGet() + ";MODE=MSSQLServer");
            try (InputStream in = State.class.getResourceAsStream("/standin/schema.sql"); Statement st = db.createStatement()) {
                st.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            for (Object o : list("forms")) {
                JSONObject form = (JSONObject) o;
                saveFormDesign(form);
                createTable(form);
            }
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("stand-in database: " + e.getMessage(), e);
        }
    }

    public static JSONObject root() {
        return root;
    }

    public static Connection db() {
        return db;
    }

    /** The list of the state under this name, created empty when the state has none. */
    public static JSONArray list(String name) {
        JSONArray list = root.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            root.put(name, list);
        }
        return list;
    }

    public static JSONObject obj(JSONObject parent, String name) {
        JSONObject child = parent.getJSONObject(name);
        if (child == null) {
            child = new JSONObject();
            parent.put(name, child);
        }
        return child;
    }

    /** The first entry of the list whose value under key equals the given one as text, ignoring case; null when none. */
    public static JSONObject find(String listName, String key, Object value) {
        return value == null ? null : all(listName, key, value).stream().findFirst().orElse(null);
    }

    public static List<JSONObject> all(String listName, String key, Object value) {
        return list(listName).stream().map(o -> (JSONObject) o)
                .filter(o -> o.get(key) != null && o.getString(key).equalsIgnoreCase(String.valueOf(value)))
                .collect(Collectors.toList());
    }

    /** A form of the state, by id or by number. */
    public static JSONObject form(String idOrNumber) {
        JSONObject form = find("forms", "id", idOrNumber);
        return form != null ? form : find("forms", "number", idOrNumber);
    }

    /** The next id past the state's "nextId" and every numeric "id" held in the state. */
    public static long nextId() {
        long id = Math.max(root.getLongValue("nextId"), maxId(root)) + 1;
        root.put("nextId", id);
        return id;
    }

    private static long maxId(Object node) {
        if (node instanceof JSONArray) {
            return ((JSONArray) node).stream().mapToLong(State::maxId).max().orElse(0);
        }
        if (!(node instanceof JSONObject)) {
            return 0;
        }
        String id = ((JSONObject) node).getString("id");
        long max = id != null && id.matches("\\d{1,18}") ? Long.parseLong(id) : 0;
        return Math.max(max, ((JSONObject) node).values().stream().mapToLong(State::maxId).max().orElse(0));
    }

    /** Adds or replaces the form's row of t_meta_formdesign. */
    public static void saveFormDesign(JSONObject form) throws SQLException {
        update("merge into t_meta_formdesign (fid, fnumber, fbizappid, fmasterid) key (fid) values (?, ?, ?, ?)",
                form.getString("id"), form.getString("number"), form.getString("appId"), form.getString("masterId"));
    }

    public static int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** The records of a form, kept in the state and mirrored into its business table. */
    public static JSONArray records(JSONObject form) {
        return form.getJSONArray("records") == null ? new JSONArray() : form.getJSONArray("records");
    }

    /** The record of the form with this id, or null. */
    public static JSONObject record(JSONObject form, Object id) {
        return form == null || id == null ? null : records(form).stream().map(r -> (JSONObject) r)
                .filter(r -> r.getString("id").equals(String.valueOf(id))).findFirst().orElse(null);
    }

    /** Adds or replaces a record (by its id) of the form, in the state and in its business table. */
    public static void saveRecord(JSONObject form, JSONObject record) {
        JSONArray records = records(form);
        records.removeIf(r -> ((JSONObject) r).getString("id").equals(record.getString("id")));
        records.add(record);
        form.put("records", records);
        try {
            update("delete from " + tableName(form) + " where fid = ?", record.getString("id"));
            insertRow(form, record);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static void deleteRecord(JSONObject form, String id) {
        records(form).removeIf(r -> ((JSONObject) r).getString("id").equals(id));
        try {
            update("delete from " + tableName(form) + " where fid = ?", id);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The entity items of a form's designer metadata. */
    public static List<JSONObject> entityItems(JSONObject form) {
        JSONObject entityMeta = obj(obj(form, "designer"), "entitymeta");
        JSONArray items = entityMeta.getJSONArray("Items");
        return items == null ? new ArrayList<>() : items.stream().map(o -> (JSONObject) o).collect(Collectors.toList());
    }

    public static String tableName(JSONObject form) {
        List<JSONObject> items = entityItems(form);
        String table = items.isEmpty() ? null : items.get(0).getString("TableName");
        return table != null ? table : "tk_" + form.getString("number");
    }

    /** Field key to column name of a form's fields that have a column. */
    private static List<Map.Entry<String, String>> columns(JSONObject form) {
        return entityItems(form).stream().filter(i -> i.getString("FieldName") != null)
                .map(i -> Map.entry(i.getString("Key"), i.getString("FieldName"))).collect(Collectors.toList());
    }

    /** Numbers and reference ids are stored as numbers, so that "isnull(column, 0) <> 0" reads them. */
    private static String columnType(JSONObject form, String key) {
        String type = entityItems(form).stream().filter(i -> key.equals(i.getString("Key")))
                .map(i -> i.getString("_Type_")).findFirst().orElse("");
        return type.matches(".*(Decimal|Integer|RefBill|Basedata|User|Org).*") ? "decimal(38,10)" : "varchar(1000)";
    }

    private static void createTable(JSONObject form) throws SQLException {
        StringBuilder sql = new StringBuilder("create table ").append(tableName(form)).append(" (fid varchar(64) primary key");
        columns(form).forEach(c -> sql.append(", ").append(c.getValue()).append(" ").append(columnType(form, c.getKey())));
        update(sql.append(")").toString());
        for (Object record : records(form)) {
            insertRow(form, (JSONObject) record);
        }
    }

    private static void insertRow(JSONObject form, JSONObject record) throws SQLException {
        List<Map.Entry<String, String>> columns = columns(form);
        StringBuilder names = new StringBuilder("fid");
        StringBuilder marks = new StringBuilder("?");
        List<Object> values = new ArrayList<>();
        values.add(record.getString("id"));
        for (Map.Entry<String, String> c : columns) {
            names.append(", ").append(c.getValue());
            marks.append(", ?");
            values.add(record.get(c.getKey()));
        }
        update("insert into " + tableName(form) + " (" + names + ") values (" + marks + ")", values.toArray());
    }

    private State() {
    }
}
