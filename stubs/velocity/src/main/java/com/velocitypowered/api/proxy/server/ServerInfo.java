// Stand-in for Velocity: the name of a backend server.
package com.velocitypowered.api.proxy.server;

public record ServerInfo(String name) {
    public String getName() {
        return name;
    }
}
