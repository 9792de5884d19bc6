// Stand-in for the platform's metadata log service: entries go to the state's "metaLogs".
package kd.bos.service.metadata;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.State;

public class MetadataLogServiceImpl implements MetadataLogService {
    @Override
    public void addMetaLog(String id, String number, String opType, long version, String metaType) {
        State.list("metaLogs").add(new JSONObject(new HashMap<>(Map.of("id", id, "number", number, "opType", opType, "version", version, "metaType", metaType))));
    }
}
