// Stand-in for Velocity: what the proxy offers its plug-ins.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.scheduler.Scheduler;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

/**
 * Declares eight of the many methods of Velocity's ProxyServer.
 */
public interface ProxyServer {
    CommandManager getCommandManager();

    EventManager getEventManager();

    Scheduler getScheduler();

    PluginManager getPluginManager();

    ChannelRegistrar getChannelRegistrar();

    CommandSource getConsoleCommandSource();

    Collection<Player> getAllPlayers();

    Optional<Player> getPlayer(UUID uniqueId);
}
