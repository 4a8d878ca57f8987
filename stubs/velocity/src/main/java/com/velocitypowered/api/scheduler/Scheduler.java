// Stand-in for Velocity: runs plug-in tasks later, or again and again, on a ScheduledExecutorService.
package com.velocitypowered.api.scheduler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Scheduler {
    private static final Logger LOGGER = LoggerFactory.getLogger(Scheduler.class);
    private final ScheduledExecutorService executor;

    public Scheduler(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    /**
     * The plugin argument is ignored here; Velocity rejects a plug-in that is not loaded.
     */
    public TaskBuilder buildTask(Object plugin, Runnable task) {
        return new TaskBuilder(task);
    }

    public final class TaskBuilder {
        private final Runnable task;
        private long delay;
        private long repeat;

        private TaskBuilder(Runnable task) {
            this.task = task;
        }

        public TaskBuilder delay(long time, TimeUnit unit) {
            delay = unit.toMillis(time);
            return this;
        }

        public TaskBuilder repeat(long time, TimeUnit unit) {
            repeat = unit.toMillis(time);
            return this;
        }

        /** A run that throws is logged, and a repeating task goes on with its next run. */
        public ScheduledTask schedule() {
            Runnable logged = () -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    LOGGER.error("A scheduled task failed", e);
                }
            };
            return new ScheduledTask(repeat > 0
                    ? executor.scheduleAtFixedRate(logged, delay, repeat, TimeUnit.MILLISECONDS)
                    : executor.schedule(logged, delay, TimeUnit.MILLISECONDS));
        }
    }
}
