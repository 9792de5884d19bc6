// Stand-in for the platform's NoCodeWfMetaHelper: process metadata to and from JSON.
package kd.bos.nocode.ext.metadata.wf;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.JavaBeanDeserializer;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeAudit;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeCalculate;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeEnd;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeGateway;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeJudge;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeNewBill;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeNotify;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeQueryData;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUpdateBill;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUserInput;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.NoCodeWfNodeAutoMicroSrv;

public class NoCodeWfMetaHelper {

    private static final Map<String, Class<? extends NoCodeWfNode>> NODE_CLASSES = Stream.of(
            new NoCodeWfNodeStart(), new NoCodeWfNodeEnd(), new NoCodeWfNodeAudit(), new NoCodeWfNodeNotify(),
            new NoCodeWfNodeGateway(), new NoCodeWfNodeJudge(), new NoCodeWfNodeUserInput(),
            new NoCodeWfNodeAutoMicroSrv(), new NoCodeWfNodeCalculate(), new NoCodeWfNodeNewBill(),
            new NoCodeWfNodeUpdateBill(), new NoCodeWfNodeQueryData())
            .collect(Collectors.toMap(NoCodeWfGraphCell::getType, NoCodeWfNode::getClass));

    public static String serializeToString(NoCodeWfMetaData metaData) {
        return JSON.toJSONString(metaData, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static Map<String, Object> serializeToMap(NoCodeWfMetaData metaData) {
        return JSON.parseObject(serializeToString(metaData));
    }

    // base: metadata that the content would extend; no caller passes one yet.
    public static NoCodeWfMetaData deserializeFromMap(Map<String, Object> content, NoCodeWfMetaData base) {
        if (base != null) {
            throw new UnsupportedOperationException("NoCodeWfMetaHelper.deserializeFromMap");
        }
        if (content == null) {
            return null;
        }
        return JSON.parseObject(JSON.toJSONString(content, SerializerFeature.DisableCircularReferenceDetect), NoCodeWfMetaData.class);
    }

    public static NoCodeWfNodeStart getStartNode(NoCodeWfMetaData metaData) {
        if (metaData == null || metaData.getNodes() == null) {
            return null;
        }
        return metaData.getNodes().stream().filter(NoCodeWfNodeStart.class::isInstance)
                .map(NoCodeWfNodeStart.class::cast).findFirst().orElse(null);
    }

    // Reads a node declared as NoCodeWfNode into the class named by its "type"; unknown types stay NoCodeWfNode.
    public static class NodeDeserializer extends JavaBeanDeserializer {

        public NodeDeserializer() {
            super(ParserConfig.getGlobalInstance(), NoCodeWfNode.class);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName, Object object,
                int features, int[] setFlags) {
            if (parser.lexer.token() == JSONToken.NULL) {
                parser.lexer.nextToken(JSONToken.COMMA);
                return null;
            }
            JSONObject json = parser.parseObject();
            try {
                return (T) createInstance(json, parser.getConfig());
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                throw new JSONException("NoCodeWfNode: " + e.getMessage(), e);
            }
        }

        @Override
        public Object createInstance(Map<String, Object> map, ParserConfig config)
                throws IllegalArgumentException, IllegalAccessException, java.lang.reflect.InvocationTargetException {
            Class<? extends NoCodeWfNode> nodeClass = NODE_CLASSES.get(TypeUtils.castToString(map.get("type")));
            if (nodeClass == null) {
                return super.createInstance(map, config);
            }
            return TypeUtils.castToJavaBean(map, nodeClass, config);
        }
    }

    private NoCodeWfMetaHelper() {
    }
}
