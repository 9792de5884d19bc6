// Stand-in for the platform's IHasFormId: a process node that works on a form.
package kd.bos.nocode.ext.metadata.wf.nodes;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.nocode.utils.NcEntityTypeUtil;

public interface IHasFormId {

    String getTargetFormId();

    @JSONField(serialize = false)
    default String getTargetFormCaption() {
        return NcEntityTypeUtil.getFormCaption(getTargetFormId());
    }
}
