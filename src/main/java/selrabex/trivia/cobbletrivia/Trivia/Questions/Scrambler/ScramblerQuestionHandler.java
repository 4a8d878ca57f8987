package selrabex.trivia.cobbletrivia.Trivia.Questions.Scrambler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;

import selrabex.trivia.cobbletrivia.CobbleTrivia;
import selrabex.trivia.cobbletrivia.TextColorComponent.PlayerMessager;
import selrabex.trivia.cobbletrivia.Trivia.Questions.QuestionHandler;

/**
 * Shows the letters of a random word of the "scrambler.words" list in the config in shuffled order.
 */
public class ScramblerQuestionHandler extends QuestionHandler {

	public ScramblerQuestionHandler(CobbleTrivia plugin) {
		super(plugin);
	}

	/**
	 * Sends a shuffled word to every player outside the excluded realms.
	 *
	 * @return The word itself
	 */
	@Override
	public String askQuestions() {
		List<String> words = config.getStringList("scrambler.words");
		String word = words.get(random.nextInt(words.size()));
		// The letters are shown in lower case, so the first capital letter gives nothing away.
		List<String> letters = Arrays.asList(word.toLowerCase().split(""));
		Collections.shuffle(letters, random);
		Component title = miniMessage.deserialize(getConfigValue("scrambler.title", "<aqua>[Scramble]</aqua>"));
		Component scrambledWord = PlayerMessager.getColoredTextComponent(String.join("", letters), getConfigValue("scrambler.color", "#7FDBFF"));
		sendQuestionText(title.append(Component.space()).append(scrambledWord));
		return word;
	}
}
