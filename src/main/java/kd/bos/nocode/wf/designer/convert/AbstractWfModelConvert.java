/*
 * Gives converters the shared designer context and the process metadata, both set once in the
 * constructor and visible to subclasses. onFixupOutParams does nothing here, so a subclass must
 * supply only onAfterLoad and onBeforeSave unless it needs to fix up out params.
 */
package kd.bos.nocode.wf.designer.convert;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

/**
 * Base for cell converters: holds the designer context and the process metadata being converted.
 */
public abstract class AbstractWfModelConvert<T extends NoCodeWfGraphCell> implements IWfModelConvert<T> {

    protected static Log logger = LogFactory.getLog(AbstractWfModelConvert.class);

    protected WfDesignerCtx ctx;

    protected NoCodeWfMetaData ncMetaData;

    protected AbstractWfModelConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        this.ctx = ctx;
        this.ncMetaData = ncMetaData;
    }

    @Override
    public void onFixupOutParams(T node) {
    }
}
