// Stand-in for the platform's WfConsts: process designer constants and the process-variable syntax.
package kd.bos.nocode.constant;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;

public class WfConsts {

    // Any variable reference, e.g. "${model.amount}" or "${proc.procName}".
    public static final Pattern varPattern = Pattern.compile("\\$\\{[^{}]+?\\}");

    // A field of the trigger form, "${model.<fieldId>}".
    public static final Pattern varModelPattern = Pattern.compile("\\$\\{model\\.[^{}]+?\\}");

    // A process variable, "${proc.<number>}" or "${proc.<macro number>.<item number>}".
    public static final Pattern varProcPattern = Pattern.compile("\\$\\{proc\\.[^{}]+?\\}");

    // A reference-bill model field already pointing at its id, e.g. "${model.cust.id}".
    public static final Pattern varModelWithIdPattern = Pattern.compile("\\$\\{model\\.[^{}]+?\\.id\\}");

    // A reference-bill process variable already pointing at its id, e.g. "${proc.N1.XExecuteResult.cust_id}".
    public static final Pattern varProcWithIdPattern = Pattern.compile("\\$\\{proc\\.[^{}]+?_id\\}");

    // "${proc.<nodeId>.<subFormId>ExecuteResult.<fieldId>}": group 1 is the node id, group 2 the field id.
    public static final Pattern VAR_PROC_PATTERN_OF_EXECUTERESULT =
            Pattern.compile("\\$\\{proc\\.([^.{}]+)\\.[^.{}]*ExecuteResult\\.([^.{}]+)\\}");

    public enum SyncTypeEnum {
        ALL("all"),
        VARIABLES("variables"),
        ERRORS("errors");

        private final String code;

        SyncTypeEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum WfLockStatusEnum {
        LOCKED("locked"),
        UNLOCKED("unlocked");

        private final String code;

        WfLockStatusEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum QueryModeEnum {
        byfilter,
        byrela
    }

    public enum QueryDataFetchType {
        DYNAMIC("dynamic");

        private final String code;

        QueryDataFetchType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    // The values of a query node's "QueryResult" variable.
    public enum QueryResultEnum {
        FOUND("found", "查找到数据"),
        NOT_FOUND("notFound", "未查找到数据");

        private final String code;
        private final String name;

        QueryResultEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public static List<ValueMapItem> getItems() {
            List<ValueMapItem> items = new ArrayList<>();
            for (QueryResultEnum value : values()) {
                ValueMapItem item = new ValueMapItem();
                item.setName(new LocaleString(value.name));
                item.setValue(value.code);
                items.add(item);
            }
            return items;
        }
    }

    // How a start node with fire kind "billSubmit" is triggered.
    public enum TriggerModeEnum {
        NONE("", ""),
        CREATE("create", "新增时触发"),
        UPDATE("update", "修改时触发"),
        CREATE_OR_UPDATE("createOrUpdate", "新增或修改时触发");

        private final String code;
        private final String name;

        TriggerModeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        // A missing or unknown code gives NONE.
        public static TriggerModeEnum getByCode(String code) {
            for (TriggerModeEnum value : values()) {
                if (value.code.equalsIgnoreCase(code)) {
                    return value;
                }
            }
            return NONE;
        }
    }

    // The data type of a calculate node's custom variable.
    public enum CustomVarTypeEnum {
        TEXT("text"),
        BOOL("bool"),
        DATE("date"),
        TIME("time"),
        NUMBER("number"),
        PERSON("person"),
        ORG("org");

        private final String code;

        CustomVarTypeEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        // Null for a missing or unknown code.
        public static CustomVarTypeEnum getByCode(String code) {
            for (CustomVarTypeEnum value : values()) {
                if (value.code.equalsIgnoreCase(code)) {
                    return value;
                }
            }
            return null;
        }
    }
}
