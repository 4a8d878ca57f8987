// Stand-in for Velocity: a player's connection to a backend server.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

public record ServerConnection(RegisteredServer server) {
    public RegisteredServer getServer() {
        return server;
    }

    public ServerInfo getServerInfo() {
        return server.getServerInfo();
    }
}
