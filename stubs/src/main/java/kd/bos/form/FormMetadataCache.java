// Stand-in for the platform's FormMetadataCache.
package kd.bos.form;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        throw new UnsupportedOperationException("FormMetadataCache.getFormConfig");
    }
}
