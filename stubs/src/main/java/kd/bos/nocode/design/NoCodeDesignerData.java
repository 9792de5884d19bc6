// Stand-in for the platform's NoCodeDesignerData: checks, saves and converts no-code designer content, over the forms of the state.
package kd.bos.nocode.design;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.RefBillField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDateRangeField;
import kd.bos.standin.State;

public class NoCodeDesignerData {

    public Map<String, Object> save(Map<String, Object> content, Map<String, Object> oldContent, boolean fromPreview) {
        return save(content, false, fromPreview);
    }

    /**
     * Checks the content (each entity item needs a name, keys are unique; names used twice are a warning) and
     * writes it as the designer metadata of its form (a new form for a new id) and into t_meta_formdesign.
     */
    public Map<String, Object> save(Map<String, Object> content, boolean isTemplate, boolean fromPreview) {
        JSONObject design = JSON.parseObject(JSON.toJSONString(content));
        JSONArray items = design.getJSONObject("entitymeta").getJSONArray("Items");
        List<ErrorInfo> errors = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        Set<String> names = new HashSet<>();
        List<String> repeatedNames = new ArrayList<>();
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            if (item.getString("Name") == null || item.getString("Name").isBlank()) {
                errors.add(new ErrorInfo(item.getString("Id"), "名称不能为空"));
            } else if (!names.add(item.getString("Name"))) {
                repeatedNames.add(item.getString("Name"));
            }
            if (!keys.add(item.getString("Key"))) {
                errors.add(new ErrorInfo(item.getString("Id"), "标识重复：" + item.getString("Key")));
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", errors.isEmpty());
        if (!errors.isEmpty()) {
            result.put("errors", errors);
            return result;
        }
        JSONObject formMeta = design.getJSONObject("formmeta");
        JSONObject form = State.find("forms", "id", formMeta.getString("Id"));
        if (form == null) {
            form = new JSONObject();
            form.put("id", formMeta.getString("Id"));
            State.list("forms").add(form);
        }
        form.put("number", formMeta.getString("Key"));
        form.put("name", formMeta.getString("Name"));
        if (design.getString("bizappid") != null) {
            form.put("appId", design.getString("bizappid"));
        }
        design.put("caption", formMeta.getString("Name"));
        form.put("designer", design);
        try {
            State.saveFormDesign(form);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        if (!repeatedNames.isEmpty()) {
            result.put("warning", true);
            result.put("message", "存在重名的字段：" + String.join("、", repeatedNames));
        }
        return result;
    }

    /** A copy of the form's metadata under a new id (its number too). */
    public FormMetadata generateTemplateMeta(Map<String, Object> metadata, String id) {
        JSONObject design = JSON.parseObject(JSON.toJSONString(metadata));
        for (String part : new String[] {"formmeta", "entitymeta"}) {
            JSONObject meta = design.getJSONObject(part);
            String oldId = meta.getString("Id");
            meta.put("Id", id);
            for (Object o : meta.getJSONArray("Items")) {
                JSONObject item = (JSONObject) o;
                if (oldId.equals(item.getString("Id"))) {
                    item.put("Id", id);
                    item.put("Key", id);
                }
                if (oldId.equals(item.getString("ParentId"))) {
                    item.put("ParentId", id);
                }
            }
        }
        design.getJSONObject("formmeta").put("EntityId", id);
        design.getJSONObject("formmeta").put("Key", id);
        return (FormMetadata) convertTo(design, "NoCodeModel");
    }

    /** The form metadata of designer content: its entity metadata has the root entity, then the entries, each with its fields. */
    public AbstractMetadata convertTo(Map<String, Object> content, String modelType) {
        JSONObject design = JSON.parseObject(JSON.toJSONString(content));
        JSONObject formMeta = design.getJSONObject("formmeta");
        EntityMetadata entityMetadata = new EntityMetadata();
        entityMetadata.setDBRouteKey(formMeta.getJSONArray("Items").getJSONObject(0).getString("dbRoute"));
        Map<String, Entity<?, ?>> entities = new HashMap<>();
        for (Object o : design.getJSONObject("entitymeta").getJSONArray("Items")) {
            JSONObject item = (JSONObject) o;
            String type = item.getString("_Type_");
            EntityItem<?> entityItem;
            if (entityMetadata.getEntitys().isEmpty() || type.endsWith("EntryEntity")) {
                Entity<?, ?> entity = entityMetadata.getEntitys().isEmpty() ? rootEntity(formMeta, design) : new EntryEntity();
                entity.setTableName(item.getString("TableName"));
                entities.put(item.getString("Id"), entity);
                entityMetadata.getEntitys().add(entity);
                entityItem = entity;
            } else {
                Field<?> field = newField(type, item);
                field.setFieldName(item.getString("FieldName"));
                entities.getOrDefault(item.getString("ParentId"), entityMetadata.getRootEntity()).getItems().add(field);
                entityItem = field;
            }
            entityItem.setId(item.getString("Id"));
            entityItem.setKey(item.getString("Key"));
            entityItem.setParentId(item.getString("ParentId"));
        }
        FormMetadata formMetadata = new FormMetadata();
        formMetadata.setEntityMetadata(entityMetadata);
        formMetadata.setDesignMeta(design);
        return formMetadata;
    }

    private static Entity<MainEntityType, ?> rootEntity(JSONObject formMeta, JSONObject design) {
        JSONObject form = new JSONObject();
        form.put("number", formMeta.getString("Key"));
        form.put("name", formMeta.getString("Name"));
        form.put("designer", design);
        Entity<MainEntityType, ?> entity = new Entity<>();
        entity.setDataEntityType(() -> EntityMetadataCache.build(form));
        return entity;
    }

    private static Field<?> newField(String type, JSONObject item) {
        if (type.matches(".*(Decimal|Integer)Field")) {
            return new DecimalField();
        }
        if (type.endsWith("RefBillField")) {
            return new RefBillField();
        }
        if (type.matches("(User|Org|Basedata)Field")) {
            return new BasedataField();
        }
        if (type.equals("NoCodeDateRangeField")) {
            NoCodeDateRangeField field = new NoCodeDateRangeField();
            field.setStartDateFieldName(item.getString("StartDateFieldName"));
            return field;
        }
        return new Field<>();
    }
}
