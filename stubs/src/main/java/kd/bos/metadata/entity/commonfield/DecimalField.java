// Stand-in for the platform's DecimalField.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalField extends Field<DynamicProperty> {
}
