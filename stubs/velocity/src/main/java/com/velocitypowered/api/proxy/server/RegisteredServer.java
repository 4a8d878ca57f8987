// Stand-in for Velocity: a backend server; a plugin message to it is printed as
// "[<server>] <channel id> <payload in Base64>".
package com.velocitypowered.api.proxy.server;

import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

import java.io.PrintStream;
import java.util.Base64;

public class RegisteredServer {
    private final ServerInfo serverInfo;
    private final PrintStream out;

    public RegisteredServer(ServerInfo serverInfo, PrintStream out) {
        this.serverInfo = serverInfo;
        this.out = out;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public boolean sendPluginMessage(MinecraftChannelIdentifier identifier, byte[] data) {
        out.println("[" + serverInfo.getName() + "] " + identifier.getId() + " " + Base64.getEncoder().encodeToString(data));
        return true;
    }
}
