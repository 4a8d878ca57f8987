package selrabex.trivia.cobbletrivia.Trivia;

import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Setter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import selrabex.trivia.cobbletrivia.CobbleTrivia;
import selrabex.trivia.cobbletrivia.PluginMessager.PluginMessager;

import dev.dejvokep.boostedyaml.YamlDocument;

/**
 * The AnswerHandler class is responsible for handling player responses in a chat event and processing their answers.
 * It listens to PlayerChatEvent, checks if the answer is correct, and rewards the player if their answer is valid.
 */
public class AnswerHandler {

	private final MiniMessage miniMessage;
	private ProxyServer proxy;
	private CobbleTrivia plugin;
	private YamlDocument config;
	@Setter
	String answer;
	private PluginMessager pluginMessager;
	/**
	 * Only the first correct answer to each question is rewarded. The flag must be reset with
	 * setAnsweredQuestionFalse before the next question.
	 */
	private AtomicBoolean answeredQuestion;

	public void setAnsweredQuestionFalse() {
		this.answeredQuestion.set(false);
	}

	/**
	 * Constructs a new AnswerHandler object with the given CobbleTrivia plugin.
	 *
	 * @param plugin The CobbleTrivia plugin instance.
	 */
	public AnswerHandler(CobbleTrivia plugin) {
		this.plugin = plugin;
		this.proxy = plugin.getProxy();
		this.config = plugin.getConfig();
		this.pluginMessager = new PluginMessager(plugin);
		this.miniMessage = MiniMessage.miniMessage();
		this.answeredQuestion = new AtomicBoolean(false);
	}

	/**
	 * Reloads the configuration for the AnswerHandler.
	 */
	public void reloadConfig() {
		this.config = plugin.getConfig();
	}

	/**
	 * Handles player responses in a chat event.
	 * Checks if the answer is correct and performs reward actions if the answer is valid.
	 *
	 * @param event The PlayerChatEvent that triggered the response.
	 */
	@Subscribe
	public void handleResponses(PlayerChatEvent event) {
		Player player = event.getPlayer();
		player.getCurrentServer().ifPresent(server -> {
			// Players on an excluded realm, or with no current server, can never answer.
			if (!plugin.getExcludedRealms().contains(server.getServer().getServerInfo().getName())) {
				// Case is ignored, but spacing is not, so "Pikachu " does not match "pikachu".
				boolean isCorrect = answer.equalsIgnoreCase(event.getMessage());

				// The answer is checked first, so wrong answers never set the flag. compareAndSet
				// lets only one of several correct answers arriving at the same time win.
				if (isCorrect && answeredQuestion.compareAndSet(false, true)) {
					scheduleReward(player);
				}
			}
		});
	}

	/**
	 * Schedules the reward task for a player with a short delay.
	 *
	 * @param player The player to reward
	 */
	private void scheduleReward(Player player) {
		// The reward runs 200 ms later on the scheduler. Chat sent in that window still reaches
		// this listener, but the flag blocks a second reward.
		plugin.getProxy().getScheduler()
				.buildTask(plugin, () -> {
					unregisterChatListener();
					// The prize has to be given first because the broadcast needs its text.
					String reward = rewardPlayer(player);
					broadcastWinner(player, reward);
				})
				.delay(200, TimeUnit.MILLISECONDS)
				.schedule();
	}

	/**
	 * Registers a chat listener for the response handler.
	 */
	public void registerChatListener() {
		proxy.getEventManager().register(plugin, this);
	}

	/**
	 * Unregisters the chat listener for the response handler.
	 */
	public void unregisterChatListener() {
		proxy.getEventManager().unregisterListener(plugin, this);
	}


	/**
	 * Broadcasts the winner's name to all players outside excluded realms.
	 * <p>
	 * If no winner text is configured a default text is used.
	 *
	 * @param quizPlayer The player object that won
	 * @param prizeText The prize text, either specific or general
	 */
	private void broadcastWinner(Player quizPlayer, String prizeText) {
		String winnerText = config.getString("winnerText", "Random citizen won the game");
		String playerName = quizPlayer.getUsername();

		// Placeholders are replaced as plain text before MiniMessage parsing, so tags inside the
		// prize text are rendered as formatting.
		String playerFormattedText = winnerText.replace("{player}", playerName);
		String unformattedWinnerText = playerFormattedText.replace("{prize}", prizeText);

		Component formattedWinnerComponent = miniMessage.deserialize(unformattedWinnerText);

		for (Player player : proxy.getAllPlayers()) {
			player.getCurrentServer().ifPresent(server -> {
				if (!plugin.getExcludedRealms().contains(server.getServer().getServerInfo().getName())) {
					player.sendMessage(formattedWinnerComponent);
				}
			});
		}
	}

	/**
	 * Retrieves a random prize entry from the configuration.
	 *
	 * @return The random prize entry map, or null if there are no prizes
	 */
	private Map<?, ?> getRandomPrizeEntry() {
		Random random = new Random();
		List<Map<?, ?>> prizes = config.getMapList("prizes");

		Map<?, ?> randomPrizeEntry = null;
		if (!prizes.isEmpty()){
			// nextInt(size) picks an index from 0 to size-1, so with 3 prizes it picks 0, 1 or 2.
			randomPrizeEntry = prizes.get(random.nextInt(prizes.size()));
		}

		return randomPrizeEntry;
	}

	/**
	 * Returns the prize command from the prize entry map.
	 *
	 * @param prizeEntry The prize entry map
	 * @return The prize command
	 */
	private String getPrizeCommand(Map<?, ?> prizeEntry) {
		// A missing key becomes the literal string "null".
		return String.valueOf(prizeEntry.get("prizeCommand"));
	}

	/**
	 * Returns the prize message.
	 *
	 * @param prizeEntry The prize entry map
	 * @return The prize message
	 */
	private String getPrizeText(Map<?, ?> prizeEntry) {
		return String.valueOf(prizeEntry.get("prizeMessage"));
	}

	/**
	 * Sends the command of a random prize entry from the configuration
	 * to the server the player is currently on.
	 * If the prize cannot be given it will be handled.
	 *
	 * @param player The player to reward
	 * @return The prize text, or a general text if rewarding failed
	 */
	private String rewardPlayer(Player player) {
		try {
			// When no prizes are configured the entry is null, and the exception it causes is
			// caught below. In that case no command is sent and "a prize" is returned.
			Map<?, ?> prizeEntry = getRandomPrizeEntry();
			String prizeCommand = getPrizeCommand(prizeEntry);
			String prizeText = getPrizeText(prizeEntry);

			// The player is looked up again by UUID, so if they left during the delay no command
			// is sent, but the prize text is still returned.
			proxy.getPlayer(player.getUniqueId()).ifPresent(connectedPlayer -> {
				String finalCommand = prizeCommand.replace("{player}", connectedPlayer.getUsername());
				connectedPlayer.getCurrentServer().ifPresent(server -> {
					plugin.getLogger().info(server.getServerInfo().getName());
					pluginMessager.sendPluginCommand(server.getServer(), finalCommand);

				});
			});
			return prizeText;
		} catch (Exception e) {
			plugin.getLogger().error("Something went wrong while giving rewards to player: {}", player.getUsername());
			return "a prize";
		}
	}


}
