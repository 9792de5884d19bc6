// Stand-in for the platform's NoCodeDesignMetadataService implementation: the domain model of field types kept in the state.
package kd.bos.nocode.mservice;

import kd.bos.standin.State;

public class NoCodeDesignMetadataServiceImpl implements NoCodeDesignMetadataService {

    @Override
    public String getNoCodeDomainModel(String modelType, String formId) {
        return State.obj(State.root(), "domainModel").toJSONString();
    }
}
