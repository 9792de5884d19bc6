// Stand-in for the platform's operation log service: entries go to the state's "logs".
package kd.bos.log.api;

import com.alibaba.fastjson.JSON;

import kd.bos.standin.State;

public class LogServiceImpl implements ILogService {
    @Override
    public void addLog(AppLogInfo logInfo) {
        State.list("logs").add(JSON.toJSON(logInfo));
    }
}
