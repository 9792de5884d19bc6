/*
 * Supplies empty load and save hooks on top of the base class, whose onFixupOutParams is also
 * empty, so each of the three interface hooks is a no-op here.
 */
package kd.bos.nocode.wf.designer.convert.node;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.wf.designer.convert.AbstractWfModelConvert;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

/**
 * Cells of a kind without a converter of their own pass through unchanged.
 */
public class WfModelCommonConvert extends AbstractWfModelConvert<NoCodeWfGraphCell> {

    public WfModelCommonConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        super(ctx, ncMetaData);
    }

    /**
     * Empty, as is onBeforeSave, so a cell handled here is saved as it was loaded, and the old
     * node is ignored.
     */
    @Override
    public void onAfterLoad(NoCodeWfGraphCell node) {
    }

    @Override
    public void onBeforeSave(NoCodeWfGraphCell node, NoCodeWfGraphCell oldNode) {
    }
}
