// Stand-in for Velocity: a connected player; what reaches it is printed as "[<name>] <plain text>".
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class Player implements CommandSource {
    private final String username;
    private final PrintStream out;
    private volatile ServerConnection currentServer;

    public Player(String username, PrintStream out) {
        this.username = username;
        this.out = out;
    }

    public String getUsername() {
        return username;
    }

    public UUID getUniqueId() {
        // Always the offline-mode id here; Velocity in online mode gives the account's own id.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
    }

    public Optional<ServerConnection> getCurrentServer() {
        return Optional.ofNullable(currentServer);
    }

    public void setCurrentServer(ServerConnection currentServer) {
        this.currentServer = currentServer;
    }

    @Override
    public void sendMessage(Component message) {
        out.println("[" + username + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        // Fixed at false here; Velocity asks the permission provider.
        return false;
    }
}
