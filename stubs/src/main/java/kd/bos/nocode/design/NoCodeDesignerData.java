// Stand-in for the platform's NoCodeDesignerData (saves and converts no-code designer content).
package kd.bos.nocode.design;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;

public class NoCodeDesignerData {

    public Map<String, Object> save(Map<String, Object> content, Map<String, Object> oldContent, boolean fromPreview) {
        throw new UnsupportedOperationException("NoCodeDesignerData.save");
    }

    public Map<String, Object> save(Map<String, Object> content, boolean isTemplate, boolean fromPreview) {
        throw new UnsupportedOperationException("NoCodeDesignerData.save");
    }

    public FormMetadata generateTemplateMeta(Map<String, Object> metadata, String id) {
        throw new UnsupportedOperationException("NoCodeDesignerData.generateTemplateMeta");
    }

    public AbstractMetadata convertTo(Map<String, Object> content, String modelType) {
        throw new UnsupportedOperationException("NoCodeDesignerData.convertTo");
    }
}
