// Stand-in for the platform's NameVersionEntryProp (the name-version entry property).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class NameVersionEntryProp extends DynamicProperty {
}
