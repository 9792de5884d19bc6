// Stand-in for the platform's EntryEntity (design metadata of an entry).
package kd.bos.metadata.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;

public class EntryEntity extends Entity<EntryType, DynamicProperty> {
}
