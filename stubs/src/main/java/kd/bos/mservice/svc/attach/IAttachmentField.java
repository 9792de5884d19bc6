// Stand-in for the platform's IAttachmentField (a field whose files live in their own table).
package kd.bos.mservice.svc.attach;

public interface IAttachmentField {

    String getTableName();
}
