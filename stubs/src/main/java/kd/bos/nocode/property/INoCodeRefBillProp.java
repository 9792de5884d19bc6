// Stand-in for the platform's INoCodeRefBillProp (a property referring to another form's records).
package kd.bos.nocode.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface INoCodeRefBillProp extends IDataEntityProperty {

    String getBillEntityId();

    String getBillEntityNumber();
}
