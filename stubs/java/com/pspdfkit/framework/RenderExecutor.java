// Stand-in for the PDF SDK's internal RenderExecutor: a pool of rendering threads with a scheduler per priority.
package com.pspdfkit.framework;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class RenderExecutor {
    private final ExecutorService executor;
    private final Scheduler scheduler;

    public RenderExecutor(String name, int threads) {
        executor = Executors.newFixedThreadPool(Math.max(1, threads), r -> new Thread(r, name));
        scheduler = Schedulers.from(executor);
    }

    public Scheduler scheduler(int priority) { return scheduler; }
    public void shutdown() { executor.shutdown(); }
}
