// Stand-in for the platform's NoCodeDesignMetadataService (the designer's domain model, asked for by name).
package kd.bos.nocode.mservice;

public interface NoCodeDesignMetadataService {

    String getNoCodeDomainModel(String modelType, String formId);
}
