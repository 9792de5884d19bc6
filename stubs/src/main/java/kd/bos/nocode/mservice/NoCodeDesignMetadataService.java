// Stand-in for the platform's NoCodeDesignMetadataService (only its name is used, as a dispatch target).
package kd.bos.nocode.mservice;

public interface NoCodeDesignMetadataService {
}
