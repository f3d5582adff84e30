/*
 * Hands each runnable to one shared cached pool, which reuses idle threads and creates new ones
 * when none are free.
 */
package com.quaneren.phonelocation.net.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads for blocking network requests.
 */
public class AppExecutors {

    private static final ExecutorService NETWORK_IO = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "network-io");
        // Daemon threads do not keep the JVM alive at exit.
        thread.setDaemon(true);
        return thread;
    });

    public static void runNetworkIO(Runnable runnable) {
        NETWORK_IO.execute(runnable);
    }
}
