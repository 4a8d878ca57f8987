// Stand-in for Velocity: a scheduled run, or series of runs, that can be cancelled.
package com.velocitypowered.api.scheduler;

import java.util.concurrent.Future;

public record ScheduledTask(Future<?> future) {
    public void cancel() {
        future.cancel(false);
    }
}
