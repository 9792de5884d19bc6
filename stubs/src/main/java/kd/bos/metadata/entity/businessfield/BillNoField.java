// Stand-in for the platform's BillNoField.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.metadata.entity.commonfield.Field;

public class BillNoField extends Field<DynamicProperty> {
}
