package selrabex.trivia.cobbletrivia.Trivia.Questions;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import selrabex.trivia.cobbletrivia.CobbleTrivia;
import selrabex.trivia.cobbletrivia.TextColorComponent.PlayerMessager;

import dev.dejvokep.boostedyaml.YamlDocument;

/**
 * An abstract class for handling questions talk.
 */
public abstract class QuestionHandler {
	protected final CobbleTrivia plugin;
	protected final Random random;
	protected final ProxyServer proxy;
	protected final MiniMessage miniMessage;
	/**
	 * This field is not final so that reloadConfig can replace it.
	 */
	protected YamlDocument config;

	/**
	 * Constructs a new QuestionHandler object.
	 *
	 * @param plugin        The CobbleTrivia plugin instance
	 */
	public QuestionHandler(
					CobbleTrivia plugin
	) {
		this.plugin = plugin;
		this.proxy = plugin.getProxy();
		this.config = plugin.getConfig();
		// This one Random instance is shared by all subclasses.
		this.random = new Random();
		this.miniMessage = MiniMessage.miniMessage();
	}

	/**
	 * Reloads the configuration for the QuestionHandler.
	 */
	public void reloadConfig() {
		this.config = plugin.getConfig();
	}

	public abstract String askQuestions();

	/**
	 * Sends question text to all players who are not on an excluded realm.
	 *
	 * @param textComponent The text component of the question.
	 */
	protected void sendQuestionText(Component textComponent) {
		// Players with no current server are skipped. Exclusion matches the server name exactly.
		for (Player player : proxy.getAllPlayers()) {
			player.getCurrentServer().ifPresent(server -> {
				if (!plugin.getExcludedRealms().contains(server.getServer().getServerInfo().getName())) {
					PlayerMessager.sendMessage(player,textComponent);
				}
			});
		}
	}

	/**
	 * Gets a value from the configuration.
	 *
	 * @param key          The key of the value
	 * @param defaultValue The default value to return if the key is not found
	 * @return The configured value or the default value if not found
	 */
	protected String getConfigValue(String key, String defaultValue) {
		// The default is returned only when the key is not found.
		return config.getString(key, defaultValue);
	}
}
