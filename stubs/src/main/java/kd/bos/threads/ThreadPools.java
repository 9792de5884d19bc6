// Stand-in for the platform's ThreadPools; pools over java.util.concurrent.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

public class ThreadPools {
    public static ThreadPool newFixedThreadPool(String poolName, int nThreads) {
        AtomicInteger seq = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, poolName + "-" + seq.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        ExecutorService executor = Executors.newFixedThreadPool(nThreads, factory);
        // The caller's request context is made current on the worker thread while the task runs.
        return (command, ctx) -> executor.execute(() -> {
            RequestContext previous = RequestContext.get();
            RequestContext.set(ctx);
            try {
                command.run();
            } finally {
                RequestContext.set(previous);
            }
        });
    }
}
