// Stand-in for the platform's IBillModel.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {

    void setPKValue(Object pkValue);

    void load(Object pkValue);
}
