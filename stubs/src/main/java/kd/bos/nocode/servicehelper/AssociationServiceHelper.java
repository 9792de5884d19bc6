// Stand-in for the platform's AssociationServiceHelper (associations between reference-bill fields).
package kd.bos.nocode.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;

public class AssociationServiceHelper {

    public static void deleteAssociations(String formId, List<String> fieldKeys) {
        throw new UnsupportedOperationException("AssociationServiceHelper.deleteAssociations");
    }

    public static Map<String, String> getAssociatedFields(String targetFormId) {
        throw new UnsupportedOperationException("AssociationServiceHelper.getAssociatedFields");
    }

    public static Tuple<Boolean, String> existAssociation(String sourceFormId, String sourceFieldKey) {
        throw new UnsupportedOperationException("AssociationServiceHelper.existAssociation");
    }

    public static void deleteAssociation(String sourceFormId, String sourceFieldKey) {
        throw new UnsupportedOperationException("AssociationServiceHelper.deleteAssociation");
    }

    public static void updateAssociation(String sourceFormId, String sourceFieldKey, String targetFormId, String targetFieldKey) {
        throw new UnsupportedOperationException("AssociationServiceHelper.updateAssociation");
    }
}
