// Stand-in for Velocity: finds a command by its alias, asks its permission and runs it.
package com.velocitypowered.api.command;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import net.kyori.adventure.text.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommandManager.class);
    private final ExecutorService executor;
    private final Map<String, SimpleCommand> commands = new ConcurrentHashMap<>();

    /**
     * Commands run on the executor that fires events, so a command asked for while an event is
     * being fired runs after every subscriber of that event.
     */
    public CommandManager(ExecutorService executor) {
        this.executor = executor;
    }

    public CommandMeta.Builder metaBuilder(String alias) {
        return new CommandMeta.Builder(alias);
    }

    public void register(CommandMeta meta, SimpleCommand command) {
        meta.getAliases().forEach(alias -> commands.put(alias.toLowerCase(Locale.ROOT), command));
    }

    public CompletableFuture<Boolean> executeAsync(CommandSource source, String line) {
        return CompletableFuture.supplyAsync(() -> {
            Call call = parse(source, line);
            if (call.command == null || !call.command.hasPermission(call)) {
                source.sendMessage(Component.text("Unknown command."));
                return false;
            }
            try {
                call.command.execute(call);
            } catch (RuntimeException e) {
                LOGGER.error("Command '{}' failed", line, e);
            }
            return true;
        }, executor);
    }

    /** What completion offers for a partly typed line. */
    public CompletableFuture<List<String>> offerSuggestions(CommandSource source, String line) {
        Call call = parse(source, line);
        return call.command == null || !call.command.hasPermission(call)
                ? CompletableFuture.completedFuture(List.of()) : call.command.suggestAsync(call);
    }

    private Call parse(CommandSource source, String line) {
        String[] words = line.strip().split(" +");
        SimpleCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return new Call(command, source, Arrays.copyOfRange(words, 1, words.length));
    }

    private record Call(SimpleCommand command, CommandSource source, String[] arguments)
            implements SimpleCommand.Invocation {
    }
}
