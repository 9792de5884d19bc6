package kd.bos.nocode.wf.designer.sync;

import com.alibaba.fastjson.JSONObject;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;

/**
 * One sync per cell type: writes the cell's variables and errors, keyed by node id.
 */
public interface IWfModelSync<T extends NoCodeWfGraphCell> {

    /**
     * Both methods write into the object passed in rather than returning a result.
     */
    void buildVariable(JSONObject variables, T node);

    void buildError(JSONObject errors, T node);
}
