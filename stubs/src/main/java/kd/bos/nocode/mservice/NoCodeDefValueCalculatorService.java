// Stand-in for the platform's NoCodeDefValueCalculatorService.
package kd.bos.nocode.mservice;

import java.util.List;
import java.util.Map;

public interface NoCodeDefValueCalculatorService {

    String getFilterInfo(List<Map<String, Object>> filters);
}
