// Stand-in for Velocity: the loaded plug-ins by id.
package com.velocitypowered.api.plugin;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {
    private final Map<String, PluginContainer> plugins = new ConcurrentHashMap<>();

    /**
     * Velocity's PluginManager offers no such method.
     */
    public void addPlugin(String id, PluginContainer container) {
        plugins.put(id, container);
    }

    public Optional<PluginContainer> getPlugin(String id) {
        return Optional.ofNullable(plugins.get(id));
    }
}
