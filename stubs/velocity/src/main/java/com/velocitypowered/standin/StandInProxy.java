// Stand-in for Velocity: a console proxy that loads one plug-in, connects players to named
// backend servers and prints what reaches them. No game client or backend server is rebuilt.
package com.velocitypowered.standin;

import com.google.inject.Guice;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;
import com.velocitypowered.api.scheduler.Scheduler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandInProxy implements ProxyServer {
    private final Path root;
    private final PrintStream out;
    /**
     * Events and commands share this one thread, so each runs only after those handed in before
     * it; Velocity runs them on a pool of threads.
     */
    private final ExecutorService events = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService tasks = Executors.newScheduledThreadPool(2);
    private final EventManager eventManager = new EventManager(events);
    private final CommandManager commandManager = new CommandManager(events);
    private final Scheduler scheduler = new Scheduler(tasks);
    private final PluginManager pluginManager = new PluginManager();
    private final ChannelRegistrar channelRegistrar = new ChannelRegistrar();
    private final Map<String, RegisteredServer> servers = new ConcurrentHashMap<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final CommandSource console = new CommandSource() {
        @Override
        public void sendMessage(Component message) {
            out.println("[console] " + PlainTextComponentSerializer.plainText().serialize(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public StandInProxy(Path root, PrintStream out) {
        this.root = root;
        this.out = out;
    }

    /** Usage: StandInProxy <plug-in class>; standard input is the console. */
    public static void main(String[] args) throws Exception {
        StandInProxy proxy = new StandInProxy(Path.of(""), System.out);
        proxy.load(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                proxy.handle(line);
            } catch (RuntimeException e) {
                System.out.println("[console] join <player> <server> | chat <player> <text> | <command>");
            }
        }
        proxy.shutdown();
    }

    /** Builds the plug-in with Guice as Velocity does, registers it and fires ProxyInitializeEvent. */
    public void load(String className) throws Exception {
        Class<?> pluginClass = Class.forName(className);
        Plugin description = pluginClass.getAnnotation(Plugin.class);
        Logger logger = LoggerFactory.getLogger(description.name());
        Path dataDirectory = root.resolve("plugins").resolve(description.id());
        Object plugin = Guice.createInjector(binder -> {
            binder.bind(ProxyServer.class).toInstance(this);
            binder.bind(Logger.class).toInstance(logger);
            binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(dataDirectory);
        }).getInstance(pluginClass);
        // The plug-in's executor is the scheduler's shared pool here, not one of its own as in
        // Velocity.
        pluginManager.addPlugin(description.id(), new PluginContainer(tasks));
        eventManager.register(plugin, plugin);
        eventManager.fire(new ProxyInitializeEvent()).join();
    }

    /** One console line: "join <player> <server>", "chat <player> <text>" or a console command. */
    public void handle(String line) {
        String[] words = line.strip().split(" ", 3);
        switch (words[0]) {
            case "" -> { }
            // Joining fires no event here, whereas Velocity fires login and server connection
            // events.
            case "join" -> players.computeIfAbsent(words[1], name -> new Player(name, out)).setCurrentServer(
                    new ServerConnection(servers.computeIfAbsent(words[2], name -> new RegisteredServer(new ServerInfo(name), out))));
            case "chat" -> chat(Optional.ofNullable(players.get(words[1])).orElseThrow(), words[2]);
            default -> commandManager.executeAsync(console, line.strip());
        }
    }

    private void chat(Player player, String text) {
        if (text.startsWith("/")) {
            commandManager.executeAsync(player, text.substring(1));
        } else {
            eventManager.fire(new PlayerChatEvent(player, text));
        }
    }

    public void shutdown() {
        // No ProxyShutdownEvent is fired here, unlike Velocity's shutdown.
        tasks.shutdownNow();
        events.shutdown();
    }

    @Override
    public CommandManager getCommandManager() {
        return commandManager;
    }

    @Override
    public EventManager getEventManager() {
        return eventManager;
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ChannelRegistrar getChannelRegistrar() {
        return channelRegistrar;
    }

    @Override
    public CommandSource getConsoleCommandSource() {
        return console;
    }

    @Override
    public Collection<Player> getAllPlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public Optional<Player> getPlayer(UUID uniqueId) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uniqueId)).findFirst();
    }
}
