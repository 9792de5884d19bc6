/*
 * Base for converters of nodes that invoke a micro service. After load it rebuilds the display
 * copy, then rebuilds the output parameters if any of them is of a combo or ref-bill type. The
 * fixup hook rebuilds them when such a parameter, or one of user or org type, has no options. On
 * save it runs the base change check first, then overwrites the service coordinates. It then
 * regenerates input and output parameters from scratch through the subclass's genInParams and
 * genOutParams.
 */
package kd.bos.nocode.wf.designer.convert.node;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.AutoService;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.NoCodeWfNodeAutoMicroSrv;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.OutParam;
import kd.bos.nocode.ext.util.WfFieldTypeUtils;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.wf.NoCodeWfService;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

public abstract class WfModelAutoMicroServiceConvert<T extends NoCodeWfNodeAutoMicroSrv> extends AbstractWfModelNodeConvert<T> {
    private static final Log log = LogFactory.getLog(WfModelAutoMicroServiceConvert.class);

    public WfModelAutoMicroServiceConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        super(ctx, ncMetaData);
    }

    @Override
    public void onFixupOutParams(T node) {
        if (needFixupOutParams(node)) {
            node.getOutParams().clear();
            this.genOutParams(node, node);
        }
    }

    protected boolean needFixupOutParams(T node) {
        // For example, one param of type "combo" with an empty option map triggers a rebuild,
        // while the same param with options does not. Types starting with combo match by
        // case-sensitive prefix, and the others match by name ignoring case.
        if (node.getOutParams().isEmpty()) {
            return false;
        }
        if (node.getOutParams().stream().anyMatch((o) -> {
            return o.getType() != null && o.getOption().isEmpty() && (o.getType().startsWith("combo") || o.getType().equalsIgnoreCase("refbill") || o.getType().equalsIgnoreCase("user") || o.getType().equalsIgnoreCase("org"));
        })) {
            return true;
        }
        return false;
    }

    @Override
    public void onAfterLoad(T node) {
        // The base hook runs first, so the disp copy exists before the output parameters are
        // rebuilt.
        super.onAfterLoad(node);
        this.fixupOutParams(node);
    }

    protected void fixupOutParams(T node) {
        if (!node.getOutParams().isEmpty()) {
            // Each scanned param is logged as JSON, but anyMatch stops at the first match, so
            // later params are not logged. Options are not checked here, so any combo or refbill
            // param forces a rebuild on every load.
            boolean needFixup = node.getOutParams().stream().anyMatch((p) -> {
                log.info("p: {}", SerializationUtils.toJsonString(p));
                return Objects.nonNull(p) && Objects.nonNull(p.getType()) && (p.getType().startsWith("combo") || "refbill".equalsIgnoreCase(p.getType()));
            });
            if (needFixup) {
                node.getOutParams().clear();
                this.genOutParams(node, node);
            }

        }
    }

    @Override
    public void onBeforeSave(T node, T oldNode) {
        // The base change check runs before the parameters are cleared and regenerated, so it sees
        // the node as it arrived.
        super.onBeforeSave(node, oldNode);
        // 自动生成service信息
        this.genAutoService(node, oldNode);

        // 自动生成inParam信息
        node.getInParams().clear();
        // The lists are cleared before generation, so the generators append to empty lists.
        this.genInParams(node, oldNode);

        // 自动生成outParam信息
        node.getOutParams().clear();
        this.genOutParams(node, oldNode);

    }

    protected void genAutoService(T node, T oldNode) {
        // Sets fixed coordinates: cloud bos, app nocode, and the simple class name of
        // NoCodeWfService.
        AutoService autoService = node.getAutoService();
        autoService.setCloudId("bos");
        autoService.setAppId("nocode");
        autoService.setServiceName(NoCodeWfService.class.getSimpleName());
    }

    protected abstract void genInParams(T node, T oldNode);

    protected abstract void genOutParams(T node, T oldNode);

    protected OutParam addPkIdOutParam(List<OutParam> outParams, String formId) {
        // Returns null without adding anything when the form id is blank or no main entity type is
        // found. Otherwise it appends a pk-typed param named after the primary key, with a fixed
        // fallback label when the key has no display name.
        if (StringUtils.isBlank(formId)) {
            return null;
        }
        BillEntityType dt = NcEntityTypeUtil.getMainEntityType(formId);
        if (dt != null) {
            OutParam pkIdOutParam = new OutParam();
            ISimpleProperty primaryKey = dt.getPrimaryKey();
            pkIdOutParam.setNumber(primaryKey.getName());
            pkIdOutParam.setName(primaryKey.getDisplayName() == null ? "内码" : primaryKey.getDisplayName().toString());
            pkIdOutParam.setType("pk");
            outParams.add(pkIdOutParam);
            return pkIdOutParam;
        }
        return null;
    }

    protected boolean isRefBill(String dataType) {
        return WfFieldTypeUtils.isRefBill(dataType);
    }

    protected OutParam createRefBillIdOutParam(OutParam outParam) {
        OutParam refBillIdOutParam = new OutParam();
        // Example: a param numbered "cust" gets a hidden pk companion "cust_id". The caller must
        // add it to the list.
        refBillIdOutParam.setNumber(outParam.getNumber() + "_id");
        refBillIdOutParam.setName("visible");
        refBillIdOutParam.setType("pk");
        refBillIdOutParam.getOption().put("visible", false);
        return refBillIdOutParam;
    }

    protected String prepareExpression(String expression, String dataType) {
        if (!StringUtils.isBlank(expression) && !StringUtils.isBlank(dataType)) {
            if (this.isRefBill(dataType)) {
                // For ref-bill types, variable references are rewritten to point at ids unless the
                // whole expression already matches the with-id pattern. For example,
                // "${model.cust}" becomes "${model.cust.id}" and "${proc.cust}" becomes
                // "${proc.cust_id}", with every occurrence rewritten. Other types and blank inputs
                // come back unchanged.
                if (!WfConsts.varModelWithIdPattern.matcher(expression).matches()) {
                    expression = expression.replaceAll("(\\$\\{model\\..+?)(\\})", "$1.id$2");
                }

                if (!WfConsts.varProcWithIdPattern.matcher(expression).matches()) {
                    expression = expression.replaceAll("(\\$\\{proc\\..+?)(\\})", "$1_id$2");
                }
            }

            return expression;
        } else {
            return expression;
        }
    }
}
