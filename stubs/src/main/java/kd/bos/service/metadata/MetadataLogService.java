// Stand-in for the platform's MetadataLogService.
package kd.bos.service.metadata;

public interface MetadataLogService {
    void addMetaLog(String id, String number, String opType, long version, String metaType);
}
