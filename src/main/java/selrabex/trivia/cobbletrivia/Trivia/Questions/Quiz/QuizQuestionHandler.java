package selrabex.trivia.cobbletrivia.Trivia.Questions.Quiz;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import selrabex.trivia.cobbletrivia.CobbleTrivia;
import selrabex.trivia.cobbletrivia.TextColorComponent.PlayerMessager;
import selrabex.trivia.cobbletrivia.Trivia.Questions.QuestionHandler;

/**
 * Asks a random question of the "quiz.questions" list in the config.
 */
public class QuizQuestionHandler extends QuestionHandler {

	public QuizQuestionHandler(CobbleTrivia plugin) {
		super(plugin);
	}

	/**
	 * Sends a random question to every player outside the excluded realms.
	 *
	 * @return The answer of that question
	 */
	@Override
	public String askQuestions() {
		List<Map<?, ?>> questions = config.getMapList("quiz.questions");
		Map<?, ?> questionEntry = questions.get(random.nextInt(questions.size()));
		Component title = miniMessage.deserialize(getConfigValue("quiz.title", "<gold>[Quiz]</gold>"));
		Component question = PlayerMessager.getColoredTextComponent(String.valueOf(questionEntry.get("question")), getConfigValue("quiz.color", "#FFD966"));
		sendQuestionText(title.append(Component.space()).append(question));
		return String.valueOf(questionEntry.get("answer"));
	}
}
