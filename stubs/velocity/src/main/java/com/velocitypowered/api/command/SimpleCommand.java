// Stand-in for Velocity: a command that gets its arguments split on spaces.
package com.velocitypowered.api.command;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface SimpleCommand {
    void execute(Invocation invocation);

    default boolean hasPermission(Invocation invocation) {
        return true;
    }

    default List<String> suggest(Invocation invocation) {
        return List.of();
    }

    default CompletableFuture<List<String>> suggestAsync(Invocation invocation) {
        return CompletableFuture.completedFuture(suggest(invocation));
    }

    /**
     * Velocity's Invocation also gives the alias used; this one lacks it.
     */
    interface Invocation {
        CommandSource source();

        String[] arguments();
    }
}
