// Stand-in for the platform's ThreadPool.
package kd.bos.threads;

import kd.bos.context.RequestContext;

public interface ThreadPool {
    void execute(Runnable command, RequestContext ctx);
}
