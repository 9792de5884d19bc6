/*
 * Converts a judge (condition) node of the workflow designer. Before saving, the filter items are
 * tagged with the types of the variables they name. They are then turned into plain maps, and the
 * NoCodeDefValueCalculatorService builds from them the expression string stored on the node. An
 * empty filter stores "". A new version is published when the filter's JSON text differs from the
 * old node's.
 */
package kd.bos.nocode.wf.designer.convert.node;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.info.FilterItem;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeJudge;
import kd.bos.nocode.mservice.NoCodeDefValueCalculatorService;
import kd.bos.nocode.servicehelper.ServiceFactory;
import kd.bos.nocode.wf.designer.helper.VariableHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

import org.apache.commons.collections4.CollectionUtils;

public class WfModelJudgeConvert extends AbstractWfModelNodeConvert<NoCodeWfNodeJudge> {

    private static final Log log = LogFactory.getLog(WfModelJudgeConvert.class);

    public WfModelJudgeConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        super(ctx, ncMetaData);
    }

    @Override
    protected NoCodeWfNodeJudge convertTo_CreateNode() {
        return new NoCodeWfNodeJudge();
    }

    @Override
    protected boolean convertTo_disp(NoCodeWfNodeJudge node, NoCodeWfNodeJudge disp) {
        List<FilterItem> filter = node.getFilter();
        if (!filter.isEmpty()) {
        }
        return true;
    }

    @Override
    protected boolean isNeedPublishNewVersion(NoCodeWfNodeJudge node, NoCodeWfNodeJudge oldNode) {
        // A missing node on either side counts as a change; otherwise the filters are compared by
        // their JSON text.
        if (oldNode == null || node == null) {
            return true;
        }
        String newFilter = SerializationUtils.toJsonString(node.getFilter());
        String oldFilter = SerializationUtils.toJsonString(oldNode.getFilter());
        return !StringUtils.equals(newFilter, oldFilter);
    }

    @Override
    public void onBeforeSave(NoCodeWfNodeJudge node, NoCodeWfNodeJudge oldNode) {
        super.onBeforeSave(node, oldNode);
        List<FilterItem> filter = node.getFilter();
        if (CollectionUtils.isNotEmpty(filter)) {
            // Field types are attached before serialization so that they are part of the maps
            // passed to the service.
            attachFieldType(filter, node);
            String filterStr = SerializationUtils.toJsonString(filter);
            // The JSON round trip turns the FilterItem list into the List<Map> form that
            // getFilterInfo takes.
            List<Map<String,Object>> filters = SerializationUtils.fromJsonStringToList(filterStr,Map.class);
            String expression = null;
            try {
                NoCodeDefValueCalculatorService defValueCalculatorService = (NoCodeDefValueCalculatorService) ServiceFactory.getService("NoCodeDefValueCalculatorService");
                expression = defValueCalculatorService.getFilterInfo(filters);
            }
            catch (Exception e) {
                // If the service lookup or the build throws, the error is logged and expression
                // stays null. The node then stores null rather than "".
                log.error("无效的filter构建：{}",filterStr,e);
            }
            node.setExpression(expression);
        } else {
            node.setExpression("");
        }
    }

    /**
     * Each variable reference found by varPattern in an item's field name is resolved against the
     * context's variables. When a field name holds several references, the type of the last one is
     * kept. The first unresolved variable ends the whole method, so later items keep no type.
     */
    private void attachFieldType(List<FilterItem> filter, NoCodeWfNodeJudge node) {
        if (filter.isEmpty()) {
            return;
        }
        for(FilterItem filterItem : filter) {
            String fieldName = filterItem.getFieldName();
            Matcher matcher = WfConsts.varPattern.matcher(fieldName);
            while(matcher.find()) {
                String varStr = matcher.group();
                JSONObject variable = VariableHelper.findVariable(node.getId(), varStr, this.ctx.getVariables(),this.ncMetaData,this.ctx);
                if(variable == null || variable.isEmpty()) {
                    return;
                }
                filterItem.setFieldType(VariableHelper.getVarType(variable));
            }
        }
    }
}
