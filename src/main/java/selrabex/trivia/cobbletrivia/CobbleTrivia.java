/*
 * Boots the Velocity plugin. The injected constructor loads config.yml from the data directory,
 * merges in the bundled defaults and saves the result; if that fails, it falls back to an
 * in-memory copy of the bundled file. Once the proxy initializes, the plugin registers the
 * cobbletrivia command (alias ct), backed by TriviaCommands, along with the plugin messaging
 * channel, and a later subscriber may then start quizzes through that command. TriviaCommands
 * reads config, proxy and logger through the Lombok getters. On reload it calls loadAndSaveConfigs
 * again, which replaces both the config object and the excluded realm set.
 */
package selrabex.trivia.cobbletrivia;

import com.google.inject.Inject;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.Getter;

import org.slf4j.Logger;

import selrabex.trivia.cobbletrivia.LoggingUtil.ConfigLogger;
import selrabex.trivia.cobbletrivia.PluginMessager.PluginMessager;

import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.dvs.versioning.BasicVersioning;
import dev.dejvokep.boostedyaml.settings.dumper.DumperSettings;
import dev.dejvokep.boostedyaml.settings.general.GeneralSettings;
import dev.dejvokep.boostedyaml.settings.loader.LoaderSettings;
import dev.dejvokep.boostedyaml.settings.updater.UpdaterSettings;

@Plugin(id = "cobbletrivia", name = "CobbleTrivia", version = "1.4.0", description = "Trivia Mod For Cobblemon Servers", authors = { "PluginAuthor" })
public class CobbleTrivia {
    // Folder holding config.yml, kept so that every reload rereads the same file.
    private final Path dataDirectory;
    @Getter
    private final Logger logger;
    @Getter
    private final ProxyServer proxy;
    // Replaced by each load, so anything holding an older reference must fetch it again after
    // loadAndSaveConfigs.
    @Getter
    private YamlDocument config;
    private final ConfigLogger configLogger;
    private TriviaCommands triviaCommands;
    // Rebuilt on every load from the excludedRealms list in the config.
    private Set<String> excludedRealms;

    // Read-only view over the current set. A reload assigns a new set rather than changing this
    // one, so a view taken earlier keeps showing the old entries.
    public Set<String> getExcludedRealms() {
        return Collections.unmodifiableSet(excludedRealms);
    }

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {
        CommandManager commandManager = proxy.getCommandManager();
        CommandMeta commandMeta = commandManager.metaBuilder("cobbletrivia")
                .aliases("ct")
                .plugin(this)
                .build();
        // One instance is kept because it holds the quiz state that start, stop and reload share.
        triviaCommands = new TriviaCommands(this);
        commandManager.register(commandMeta, triviaCommands);
        
        // Register the plugin messaging channel
        proxy.getChannelRegistrar().register(PluginMessager.getPluginMessagingChannel());
    }

    //SECTION AUTOSTART QUIZZES
    @Subscribe(order = PostOrder.LAST)
    public void onProxyStarted(ProxyInitializeEvent event) {
        // A missing autoStart key counts as false. The start runs as the console through the "ct"
        // alias, so this subscriber runs last, after the registration above.
        if (getAutoStartStatus()) {
            logger.info("Starting quizzes automatically");
            proxy.getCommandManager().executeAsync(proxy.getConsoleCommandSource(), "ct start");
        } else {
            logger.info("Quizzes are not being started automatically. To start them run /cobbletrivia start or /ct start");
        }
    }

    private boolean getAutoStartStatus() {
        return config.getBoolean("autoStart", false);
    }
    //!SECTION

    //CONSTRUCTOR, LOAD AND SAVE CONFIGS
    @SuppressWarnings("UnstableApiUsage")
    @Inject
    public CobbleTrivia(ProxyServer proxy, Logger logger, @DataDirectory Path dataDirectory) {
        this.logger = logger;
        this.proxy = proxy;
        this.dataDirectory = dataDirectory;
        configLogger = new ConfigLogger(logger);
        // Runs at construction, before any proxy event, so config is ready when
        // onProxyInitialization builds TriviaCommands.
        loadAndSaveConfigs();
    }

    // A failure in the load, update, save or realm-set steps drops to the bundled defaults. A
    // failure after config has been assigned, for example in save, still replaces it.
    public void loadAndSaveConfigs() {
        try {
            config = getOrCreatePluginConfigs(dataDirectory);
            // The versioning set in getOrCreatePluginConfigs tracks the file-version key; save
            // writes the merged result back to the data directory.
            config.update();
            config.save();
            configLogger.logSuccessfulConfigLoad();
            initializeExcludedRealmsSet();
        } catch (Exception e) {
            configLogger.logUnsuccessfulConfigLoad(e);
            loadDefaultConfigs();
        }
    }


    // Built from the bundled resource with default settings, so nothing is written to disk and no
    // versioning is applied.
    private void loadDefaultConfigs() {
        try {
            config = YamlDocument.create(getClass()
                            .getResourceAsStream("/config.yml"),
                    GeneralSettings.DEFAULT,
                    LoaderSettings.DEFAULT,
                    DumperSettings.DEFAULT,
                    UpdaterSettings.DEFAULT);
            initializeExcludedRealmsSet();
        } catch (Exception e) {
            configLogger.logFatalConfigError(e);
            shutDownPlugin();
        }
    }

    // Only shuts down the executor service of the plugin found under the id given in @Plugin.
    private void shutDownPlugin() {
        Optional<PluginContainer> container = proxy.getPluginManager().getPlugin("cobbletrivia");
        container.ifPresent(pluginContainer -> pluginContainer.getExecutorService().shutdown());
    }

    // A HashSet drops repeats, so [hub, hub, lobby] becomes {hub, lobby}. A null list and an empty
    // list both end as an empty set but log different messages.
    private void initializeExcludedRealmsSet() {
        List<String> excludedRealmsList = config.getStringList("excludedRealms");
        if (excludedRealmsList != null) {
            if (excludedRealmsList.isEmpty()) {
                configLogger.logEmptyExcludedRealmsList();
                excludedRealms = new HashSet<>();
            } else {
                excludedRealms = new HashSet<>(excludedRealmsList);
                configLogger.logExcludedRealms(excludedRealms);
            }
        } else {
            configLogger.logExcludedRealmsListIsNull();
            excludedRealms = new HashSet<>();
        }
    }

    // requireNonNull makes a missing bundled config.yml fail here with a NullPointerException,
    // which loadAndSaveConfigs catches. SORT_BY_DEFAULTS orders keys as in the bundled file.
    private YamlDocument getOrCreatePluginConfigs(@DataDirectory Path dataDirectory) throws IOException {
        return YamlDocument.create(new File(dataDirectory.toFile(), "config.yml"),
                Objects.requireNonNull(getClass()
                        .getResourceAsStream("/config.yml")),
                GeneralSettings.DEFAULT,
                LoaderSettings.builder()
                        .setAutoUpdate(true)
                        .build(),
                DumperSettings.DEFAULT,
                UpdaterSettings.builder()
                        .setVersioning(new BasicVersioning("file-version"))
                        .setOptionSorting(UpdaterSettings.OptionSorting.SORT_BY_DEFAULTS)
                        .build());
    }
}

//!SECTION
