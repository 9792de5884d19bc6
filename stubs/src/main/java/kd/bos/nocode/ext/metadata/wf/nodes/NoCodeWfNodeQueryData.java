// Stand-in for the platform's NoCodeWfNodeQueryData.
package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.metadata.wf.info.FilterItem;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.NoCodeWfNodeAutoMicroSrv;

public class NoCodeWfNodeQueryData extends NoCodeWfNodeAutoMicroSrv implements IHasFormId {
    private WfConsts.QueryModeEnum queryModel;
    private String formId;
    private List<FilterItem> filter;
    private String orderby;
    private String topNumber;
    private String refbillField;
    private String refBillFormId;

    public NoCodeWfNodeQueryData() {
        setType("queryData");
    }

    public WfConsts.QueryModeEnum getQueryModel() {
        return queryModel;
    }

    public void setQueryModel(WfConsts.QueryModeEnum queryModel) {
        this.queryModel = queryModel;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public List<FilterItem> getFilter() {
        return filter;
    }

    public void setFilter(List<FilterItem> filter) {
        this.filter = filter;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    public String getTopNumber() {
        return topNumber;
    }

    public void setTopNumber(String topNumber) {
        this.topNumber = topNumber;
    }

    public String getRefbillField() {
        return refbillField;
    }

    public void setRefbillField(String refbillField) {
        this.refbillField = refbillField;
    }

    public String getRefBillFormId() {
        return refBillFormId;
    }

    public void setRefBillFormId(String refBillFormId) {
        this.refBillFormId = refBillFormId;
    }

    // Queries by filter read formId; any other mode reads the form of the reference-bill variable.
    @Override
    @JSONField(serialize = false)
    public String getTargetFormId() {
        return queryModel == WfConsts.QueryModeEnum.byfilter ? formId : refBillFormId;
    }
}
