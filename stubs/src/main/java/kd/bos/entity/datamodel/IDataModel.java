// Stand-in for the platform's IDataModel.
package kd.bos.entity.datamodel;

public interface IDataModel {

    boolean isDataLoaded();

    void updateCache();

    void beginInit();

    void endInit();
}
