package kd.bos.nocode.wf.designer.convert;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;

/**
 * One converter per cell type: fixes up out params, fills display data after load and prepares
 * the cell for saving.
 */
public interface IWfModelConvert<T extends NoCodeWfGraphCell> {

    void onFixupOutParams(T node);

    void onAfterLoad(T node);

    /**
     * oldNode is the cell as it was last saved. The converters shown here accept null for either
     * argument.
     */
    void onBeforeSave(T node, T oldNode);
}
