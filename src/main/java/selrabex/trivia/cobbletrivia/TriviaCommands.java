/*
 * Handles the cobbletrivia command, which takes one subcommand: start, stop or reload. Start sets
 * continueQuiz and schedules a task that, after 10 seconds, schedules the repeating quiz round;
 * quizTask holds whichever of the two is current so stop can cancel it. Each round picks one of
 * three question handlers at random, asks its question and arms the shared AnswerHandler with the
 * answer and a chat listener. Reload stops quizzes, reloads the plugin config and refreshes every
 * handler, but does not start quizzes again.
 */
package selrabex.trivia.cobbletrivia;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.scheduler.ScheduledTask;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.slf4j.Logger;

import selrabex.trivia.cobbletrivia.Trivia.AnswerHandler;
import selrabex.trivia.cobbletrivia.Trivia.Questions.DexEntry.DexEntryHandler;
import selrabex.trivia.cobbletrivia.Trivia.Questions.QuestionHandler;
import selrabex.trivia.cobbletrivia.Trivia.Questions.Quiz.QuizQuestionHandler;
import selrabex.trivia.cobbletrivia.Trivia.Questions.Scrambler.ScramblerQuestionHandler;

import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.route.Route;

public final class TriviaCommands implements SimpleCommand {
    /**
     * Guards start against scheduling a second quiz task; it is set before runQuiz and cleared in
     * invocateStopCommand.
     */
    private boolean continueQuiz = false;
    private final ProxyServer proxy;
    private final CobbleTrivia plugin;
    /**
     * Not final because reload swaps it for the new document the plugin builds.
     */
    private YamlDocument config;
    private final Logger logger;
    private ScheduledTask quizTask;
    /**
     * Handler for the current round, chosen anew each time a round runs.
     */
    private QuestionHandler questionHandler;
    private final AnswerHandler answerHandler;
    private final Random random;
    private final QuestionHandler quizQuestionHandler;
    private final QuestionHandler scramblerQuestionHandler;
    private final QuestionHandler dexEntryQuestionHandler;

    public enum QuestionType {
        SCRAMBLE,
        QUIZ,
        DEXENTRY
    }

    public TriviaCommands(CobbleTrivia plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
        this.proxy = plugin.getProxy();
        this.answerHandler = new AnswerHandler(plugin);
        this.logger = plugin.getLogger();
        this.quizQuestionHandler = new QuizQuestionHandler(plugin);
        this.scramblerQuestionHandler = new ScramblerQuestionHandler(plugin);
        this.dexEntryQuestionHandler = new DexEntryHandler(plugin);
        this.random = new Random();
    }

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();
        final int argumentCount = args.length;
        final int firstArgument = 0;
        // Only exactly one argument is dispatched. For example, "ct start now" gets "Invalid
        // argument(s) - [start, now]" and a bare "ct" gets "[]".
        if (argumentCount == 1) {
            switch (args[firstArgument]) {
                case "start" -> invocateStartCommand(source);
                case "stop" -> invocateStopCommand(source);
                case "reload" -> invocateReloadCommand(source);
                default -> sendUnknownArgumentMessage(source, args[firstArgument]);
            }
        } else {
            sendInvalidArgumentsMessage(source, args);
        }
    }

    private void sendInvalidArgumentsMessage(CommandSource source, String[] args) {
        source.sendMessage(Component.text(String.format("Invalid argument(s) - %s", Arrays.toString(args)), NamedTextColor.RED));
    }

    private void sendUnknownArgumentMessage(CommandSource source, String argument) {
        source.sendMessage(Component.text(String.format("Unknown argument - %s", argument), NamedTextColor.YELLOW));
    }

    private void invocateReloadCommand(CommandSource source) {
        // Stopping first cancels the quiz task and listener before the configs change. It also
        // sends the stop message, or "No quizzes are running!", to the caller.
        invocateStopCommand(source);
        plugin.loadAndSaveConfigs();
        // loadAndSaveConfigs assigns a new YamlDocument, so the old reference would keep the
        // previous values.
        this.config = plugin.getConfig();
        reloadQuestionHandlers();
        answerHandler.reloadConfig();
        source.sendMessage(Component.text("Configs reloaded!", NamedTextColor.GREEN));
    }

    private void reloadQuestionHandlers() {
        for (QuestionType questionType : QuestionType.values()) {
            QuestionHandler currentQuestionHandler = getQuestionHandler(questionType);
            // Skips a type that has no handler; see getQuestionHandler.
            if (currentQuestionHandler != null) {
                currentQuestionHandler.reloadConfig();
            }
        }
    }

    private void invocateStartCommand(CommandSource source) {
        if (!continueQuiz) {
            continueQuiz = true;
            runQuiz(source);
        } else {
            source.sendMessage(Component.text("Quizzes are already ongoing!", NamedTextColor.RED));
        }
    }

    private void invocateStopCommand(CommandSource source) {
        // Runs before the flag check, so the listener is removed even when no quiz is running.
        answerHandler.unregisterChatListener();
        if (continueQuiz) {
            continueQuiz = false;
            source.sendMessage(Component.text("Quiz has been stopped!", NamedTextColor.RED));
            if (quizTask != null) {
                // Cancels the delayed start task if stop arrives within the first 10 seconds, and
                // the repeating round task after that.
                quizTask.cancel();
            }
        } else {
            source.sendMessage(Component.text("No quizzes are running!", NamedTextColor.RED));
        }
    }

    private void runQuiz(CommandSource source) {
        try {
            source.sendMessage(Component.text("Starting Quizzes in 10 seconds!", NamedTextColor.AQUA));
            // The delayed start task is kept too, so stopping during the delay cancels it
            this.quizTask = proxy.getScheduler().buildTask(plugin, () -> this.quizTask = proxy.getScheduler().buildTask(plugin, () -> {
                // Clears the previous round's listener and answered flag, so an unanswered
                // question does not carry into the new round.
                answerHandler.unregisterChatListener();
                answerHandler.setAnsweredQuestionFalse();
                QuestionType questionType = getRandomQuestionType();
                this.questionHandler = getQuestionHandler(questionType);
                if (questionHandler != null) {
                    String answer = questionHandler.askQuestions();
                    // The answer is set before the listener is registered, so chat is checked
                    // against this round's answer.
                    answerHandler.setAnswer(answer);
                    answerHandler.registerChatListener();
                } else {
                    // The stop message goes to the console, not to the source that ran start.
                    invocateStopCommand(plugin.getProxy().getConsoleCommandSource());
                    logger.warn("Had problems getting a question handler. Quizzes were stopped. Contact the current maintainer of the plugin");
                }
            }).repeat(config.getLong(Route.from("cooldown")), TimeUnit.SECONDS).schedule()).delay(10, TimeUnit.SECONDS).schedule();
        } catch (Exception e) {
            // The try covers only building and scheduling the delayed task; the cooldown lookup
            // and every round run later on the scheduler, outside it.
            if (quizTask != null) {
                quizTask.cancel();
            }
            answerHandler.unregisterChatListener();
            logger.error("Something unexpected happened. Please recheck your config files.", e);
        }
    }

    private QuestionHandler getQuestionHandler(QuestionType questionType) {
        return switch (questionType) {
            case QUIZ -> quizQuestionHandler;
            case SCRAMBLE -> scramblerQuestionHandler;
            case DEXENTRY -> dexEntryQuestionHandler;
            // Unreachable for the three current constants. A constant added without a case here
            // yields null, which makes runQuiz stop quizzes and reloadQuestionHandlers skip it.
            default -> null;
        };
    }

    private QuestionType getRandomQuestionType() {
        int questionTypeAmount = QuestionType.values().length;
        // Uniform over the enum, so each of the three types has a 1 in 3 chance per round.
        int randomQuestionIndex = random.nextInt(questionTypeAmount);
        return QuestionType.values()[randomQuestionIndex];
    }

    @Override
    public boolean hasPermission(final SimpleCommand.Invocation invocation) {
        // Velocity checks this before execute, so no subcommand runs for a source without
        // cobbletrivia.manage.
        return invocation.source().hasPermission("cobbletrivia.manage");
    }

    @Override
    public List<String> suggest(final Invocation invocation) {
        // Offers all three subcommands regardless of what has been typed.
        return List.of("start", "stop", "reload");
    }

    @Override
    public CompletableFuture<List<String>> suggestAsync(Invocation invocation) {
        return CompletableFuture.completedFuture(List.of("start", "stop", "reload"));
    }
}
