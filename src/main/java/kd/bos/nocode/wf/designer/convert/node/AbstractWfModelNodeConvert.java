/*
 * Base for node converters. It creates an empty node of the converter's type and lets a subclass
 * fill it as the display copy after load. On save it compares the node with its old version to
 * keep the metadata's publish flag and the context's set of changed node ids up to date.
 * Subclasses supply the display copy and the change test.
 */
package kd.bos.nocode.wf.designer.convert.node;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.wf.designer.convert.AbstractWfModelConvert;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

public abstract class AbstractWfModelNodeConvert<T extends NoCodeWfNode> extends AbstractWfModelConvert<T> {

    protected AbstractWfModelNodeConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        super(ctx, ncMetaData);
    }

    /**
     * Reads the first type argument of the concrete class's direct generic superclass and
     * instantiates it through its no-arg constructor. This works only when that argument is a
     * concrete class, and subclasses may override it, as the audit converter does. Failures inside
     * the try are logged and rethrown as KDException.
     */
    protected T convertTo_CreateNode() {
        ParameterizedType genericSuperclass = (ParameterizedType) this.getClass().getGenericSuperclass();
        Type t = genericSuperclass.getActualTypeArguments()[0];
        try {
            return (T) ((Class<?>) t).newInstance();
        } catch (Exception e) {
            logger.error(e);
            throw new KDException("convertTo_CreateNode error");
        }
    }

    protected abstract boolean convertTo_disp(T node, T disp);

    /**
     * Parses the editor value as a JSON object and returns the billquery entry if that key exists,
     * else the varselect entry. For example, {"billquery":1,"varselect":2} yields 1. Blank input,
     * an empty object, or neither key yields null.
     */
    protected Object getUserIdFromEditor(String userStr) {
        if (StringUtils.isBlank(userStr)) {
            return null;
        }
        Map map = (Map) JSON.parse(userStr);
        if (map == null || map.isEmpty()) {
            return null;
        }
        if (map.containsKey("billquery")) {
            return map.get("billquery");
        }
        if (map.containsKey("varselect")) {
            return map.get("varselect");
        }
        return null;
    }

    @Override
    public void onAfterLoad(T node) {
        this.fixupDisp(node);
    }

    /**
     * The disp copy is replaced only when convertTo_disp returns true; otherwise any existing disp
     * stays.
     */
    protected void fixupDisp(T node) {
        T dispNode = convertTo_CreateNode();
        boolean hasDisp = convertTo_disp(node, dispNode);
        if (hasDisp) {
            node.setDisp(dispNode);
        }
    }

    @Override
    public void onBeforeSave(T node, T oldNode) {
        // When the node changed, the whole model is flagged and the context's id set ends up
        // holding this node's id. For an unchanged node, every id in the set equal to its own,
        // ignoring case, is removed.
        if (isNeedPublishNewVersion(node, oldNode)) {
            ncMetaData.setNeedPublishNewVersion(true);
            // The node stored under this id in getLastRefFetchMacroNodes() is compared too, after
            // an unchecked cast to T.
            NoCodeWfNode lastNode = ctx.getLastRefFetchMacroNodes().get(node.getId());
            if (lastNode == null || isNeedPublishNewVersion(node, (T) lastNode)) {
                ctx.getNeedPublishNewVersionNodeIds().add(node.getId());
            } else {
                ctx.getNeedPublishNewVersionNodeIds().removeIf(id -> node.getId().equalsIgnoreCase(id));
            }
            ctx.getNeedPublishNewVersionNodeIds().add(node.getId());
        }else{
            ctx.getNeedPublishNewVersionNodeIds().removeIf(id -> node.getId().equalsIgnoreCase(id));
        }
    }

    protected abstract boolean isNeedPublishNewVersion(T node, T oldNode);

}
