// Stand-in for Velocity: a plugin message channel named "<namespace>:<name>".
package com.velocitypowered.api.proxy.messages;

public record MinecraftChannelIdentifier(String namespace, String name) {
    public static MinecraftChannelIdentifier create(String namespace, String name) {
        return new MinecraftChannelIdentifier(namespace, name);
    }

    public String getId() {
        return namespace + ":" + name;
    }
}
