// Stand-in for Velocity: a loaded plug-in and the executor its tasks run on.
package com.velocitypowered.api.plugin;

import java.util.concurrent.ExecutorService;

public record PluginContainer(ExecutorService executorService) {
    public ExecutorService getExecutorService() {
        return executorService;
    }
}
