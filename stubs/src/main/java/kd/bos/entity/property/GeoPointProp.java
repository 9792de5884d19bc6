// Stand-in for the platform's GeoPointProp (a map location field property).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class GeoPointProp extends DynamicProperty {
}
