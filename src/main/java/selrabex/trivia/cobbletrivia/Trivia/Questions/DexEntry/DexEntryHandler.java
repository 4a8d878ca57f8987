package selrabex.trivia.cobbletrivia.Trivia.Questions.DexEntry;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import selrabex.trivia.cobbletrivia.CobbleTrivia;
import selrabex.trivia.cobbletrivia.TextColorComponent.PlayerMessager;
import selrabex.trivia.cobbletrivia.Trivia.Questions.QuestionHandler;

/**
 * Shows a random Pokédex entry of the "dexEntry.entries" list in the config.
 */
public class DexEntryHandler extends QuestionHandler {

	public DexEntryHandler(CobbleTrivia plugin) {
		super(plugin);
	}

	/**
	 * Sends a random entry to every player outside the excluded realms.
	 *
	 * @return The name of the Pokémon the entry describes
	 */
	@Override
	public String askQuestions() {
		List<Map<?, ?>> entries = config.getMapList("dexEntry.entries");
		Map<?, ?> dexEntry = entries.get(random.nextInt(entries.size()));
		Component title = miniMessage.deserialize(getConfigValue("dexEntry.title", "<red>[Pokédex]</red>"));
		Component entry = PlayerMessager.getColoredTextComponent(String.valueOf(dexEntry.get("entry")), getConfigValue("dexEntry.color", "#FF9999"));
		sendQuestionText(title.append(Component.space()).append(entry));
		return String.valueOf(dexEntry.get("pokemon"));
	}
}
