// Stand-in for the platform's BillNoProp (the bill number field property).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BillNoProp extends DynamicProperty {
}
