// Stand-in for the platform's NoCodeRuleService.
package kd.bos.nocode.mservice;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface NoCodeRuleService {

    DynamicObject genRule(Map<String, Object> data, int type);
}
