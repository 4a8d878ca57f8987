/*
 * Runs CobbleTrivia end to end in StandInProxy and checks the text printed for players, servers
 * and the console. Each test calls start, which writes a config (or none) under a temporary root
 * and sends System.err and all proxy output into one buffer. It then loads the plug-in and joins
 * alice on survival and bob on hub. Input goes in through handle, and assertions poll the buffer
 * by line prefix with await, because events, commands and scheduled questions run on other
 * threads. shutDown stops the proxy's executors and restores System.err.
 */
package selrabex.trivia.cobbletrivia;

import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.velocitypowered.standin.StandInProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Drives the plug-in as the stand-in proxy loads it: alice plays on "survival", bob on the
 * excluded "hub", and every question of the test config has the same answer.
 */
class CobbleTriviaTest {
    /**
     * Kept so shutDown can put back the error stream that start swaps for the shared buffer.
     */
    private static final PrintStream STANDARD_ERROR = System.err;
    /**
     * Matches any of the three ways a question reaches a player; the scrambled letters are matched
     * as \p{L}+ because their order changes from run to run.
     */
    private static final String QUESTION = "(\\[Quiz] Which mouse is yellow\\?|\\[Scramble] Unscramble this Pokémon: \\p{L}+"
            + "|\\[Pokédex] Which Pokémon is this\\? It stores electricity in its cheeks\\.)";

    /**
     * A fresh directory for each test, used as the proxy root, so the config lives at
     * plugins/cobbletrivia/config.yml below it and no test sees another's file.
     */
    @TempDir
    Path root;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Auto-flushing, so each println is in the buffer at once for await to poll; players, servers,
     * the console and, after start, System.err all write here.
     */
    private final PrintStream printed = new PrintStream(output, true, StandardCharsets.UTF_8);
    private StandInProxy proxy;

    /**
     * The answer fills the quiz answer, the scrambler word, the Pokédex Pokémon and the prize, so
     * one reply wins whichever question comes; config("Pikachu", "hub") gives the prize command
     * pokegive {player} Pikachu and excludes hub.
     */
    private static String config(String answer, String excludedRealm) {
        return """
                file-version: 1
                cooldown: 3
                secret: "test-secret"
                excludedRealms: [%2$s]
                prizes: [{prizeCommand: "pokegive {player} %1$s", prizeMessage: "%1$s"}]
                quiz:
                  questions: [{question: "Which mouse is yellow?", answer: "%1$s"}]
                scrambler:
                  words: [%1$s]
                dexEntry:
                  entries: [{entry: "It stores electricity in its cheeks.", pokemon: "%1$s"}]
                """.formatted(answer, excludedRealm);
    }

    private Path configFile() {
        return root.resolve("plugins/cobbletrivia/config.yml");
    }

    private void start(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        // Redirected before the plug-in is loaded, so errors reported while loading reach the
        // buffer.
        System.setErr(printed);
        proxy = new StandInProxy(root, printed);
        proxy.load(CobbleTrivia.class.getName());
        proxy.handle("join alice survival");
        proxy.handle("join bob hub");
    }

    @AfterEach
    void shutDown() {
        proxy.shutdown();
        System.setErr(STANDARD_ERROR);
    }

    private String printed() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * A prefix filter: "[alice] [" picks question lines, whose titles start with a bracket, and
     * leaves out lines such as "[alice] alice answered first…".
     */
    private List<String> lines(String start) {
        return printed().lines().filter(line -> line.startsWith(start)).toList();
    }

    /** Waits up to 15 seconds for the line to be printed, at least count times. */
    private void await(String line, int count) throws InterruptedException {
        // Polls every 50 ms, at most 300 times; the assertion below counts again, so a line
        // printed during the last sleep still passes.
        for (int waited = 0; waited < 15_000 && lines(line).size() < count; waited += 50) {
            Thread.sleep(50);
        }
        assertTrue(lines(line).size() >= count, () -> "expected " + line + " in:\n" + printed());
    }

    private void await(String line) throws InterruptedException {
        await(line, 1);
    }

    /** Starts the quizzes and waits for the first question, and a moment for its listener. */
    private void startQuizzes() throws InterruptedException {
        proxy.handle("ct start");
        await("[console] Starting Quizzes in 10 seconds!");
        await("[alice] [");
        Thread.sleep(300);
    }

    @Test
    void firstStartWritesTheBundledConfigAndDoesNotAutoStart() throws Exception {
        start(null);
        String written = Files.readString(configFile());
        // No file existed before, so this content, file-version 2 with winnerText and dexEntry,
        // comes from the plug-in's bundled config.
        assertTrue(written.contains("file-version: 2") && written.contains("winnerText:") && written.contains("dexEntry:"));
        assertTrue(printed().contains("There are no excluded realms."));
        assertTrue(printed().contains("Quizzes are not being started automatically."));
    }

    @Test
    void olderConfigGetsTheNewKeysAndKeepsItsValues() throws Exception {
        start(config("Pikachu", "hub"));
        String written = Files.readString(configFile());
        // The quotes around test-secret are gone, so the file was written out again, keeping the
        // old values and adding the missing keys.
        assertTrue(written.contains("cooldown: 3") && written.contains("secret: test-secret"));
        assertTrue(written.contains("winnerText:") && written.contains("title: <gold><bold>[Quiz]</bold></gold>"));
        assertTrue(printed().contains("-- hub"));
    }

    @Test
    void brokenConfigIsReportedAndTheBundledDefaultsRunTheQuizzes() throws Exception {
        // The flow sequence is never closed, so this YAML cannot be parsed.
        start("cooldown: [3\n  : :\n");
        assertTrue(printed().contains("Could not load plugin configurations."));
        assertTrue(printed().contains("default configs will be loaded"));
        startQuizzes();
        // A question with one of the three titles still comes, so the bundled defaults alone are
        // enough to ask one.
        assertTrue(lines("[alice] [").get(0).matches("\\[alice] \\[(Quiz|Scramble|Pokédex)] .+"));
    }

    @Test
    void initializationRegistersTheCommandUnderBothNamesAndTheChannel() throws Exception {
        start(config("Pikachu", "hub"));
        proxy.handle("cobbletrivia stop");
        proxy.handle("ct stop");
        // Two replies, one for each alias, show that cobbletrivia and ct reach the same command.
        await("[console] No quizzes are running!", 2);
        assertEquals(List.of(MinecraftChannelIdentifier.create("plugincommandrunner", "main")),
                List.copyOf(proxy.getChannelRegistrar().getChannels()));
    }

    @Test
    void autoStartStartsTheQuizzes() throws Exception {
        start(config("Pikachu", "hub") + "autoStart: true\n");
        await("[console] Starting Quizzes in 10 seconds!");
        assertTrue(printed().contains("Starting quizzes automatically"));
    }

    @Test
    void startAsksAQuestionEveryCooldown() throws Exception {
        start(config("Pikachu", "hub"));
        startQuizzes();
        // A second start while questions are running is refused.
        proxy.handle("ct start");
        await("[console] Quizzes are already ongoing!");
        // With a cooldown of 3 seconds, a second question has to come well within the 15-second
        // wait.
        await("[alice] [", 2);
        // Every line alice got is a question, so nothing else, such as a win message, was sent to
        // her.
        lines("[alice] ").forEach(line -> assertTrue(line.matches("\\[alice] " + QUESTION), line));
    }

    @Test
    void firstCorrectAnswerWinsASignedPrizeCommand() throws Exception {
        start(config("Pikachu", "hub"));
        proxy.handle("join carol survival");
        startQuizzes();
        // A wrong answer comes first, then alice in upper case, then carol's correct answer after
        // alice's; only alice may win.
        proxy.handle("chat carol eevee");
        proxy.handle("chat alice PIKACHU");
        proxy.handle("chat carol pikachu");
        await("[carol] alice answered first and won Pikachu!");
        // Gives any later win message time to be printed before the counts below.
        Thread.sleep(500);
        assertEquals(List.of("[alice] alice answered first and won Pikachu!"), lines("[alice] alice"));
        // carol gets no win line of her own, and bob on the excluded hub gets nothing at all.
        assertTrue(lines("[carol] carol").isEmpty() && lines("[bob]").isEmpty());

        List<String> messages = lines("[survival] plugincommandrunner:main ");
        assertEquals(1, messages.size());
        // The payload is the last word, because the server prints "[server] channel payload" and
        // Base64 has no spaces.
        String payload = messages.get(0).substring(messages.get(0).lastIndexOf(' ') + 1);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(payload)));
        assertEquals("PluginCommandRunner", in.readUTF());
        assertEquals("survival", in.readUTF());
        assertEquals("pokegive alice Pikachu", in.readUTF());
        int commandId = in.readInt();
        // Read only to reach the signature; its value is not checked.
        in.readLong();
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("test-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The signature is HMAC-SHA256 keyed by the config secret over
        // "PluginCommandRunner:survival:<id>:<command>"; with id 7 the signed text would be
        // PluginCommandRunner:survival:7:pokegive alice Pikachu.
        byte[] signature = mac.doFinal(("PluginCommandRunner:survival:" + commandId + ":pokegive alice Pikachu").getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.getEncoder().encodeToString(signature), in.readUTF());
    }

    @Test
    void withoutPrizesTheWinnerGetsAPrizeAndNoCommand() throws Exception {
        // The regex replaces only the prizes line, since . stops at the line end.
        start(config("Pikachu", "hub").replaceAll("prizes: .*", "prizes: []"));
        startQuizzes();
        proxy.handle("chat alice pikachu");
        await("[alice] alice answered first and won a prize!");
        // No plugin message reaches survival, so no prize command was sent.
        assertTrue(lines("[survival]").isEmpty());
    }

    @Test
    void playersOnAnExcludedRealmNeitherSeeNorAnswer() throws Exception {
        start(config("Pikachu", "hub"));
        startQuizzes();
        proxy.handle("chat bob pikachu");
        // Gives bob's answer time to be handled before checking that nobody won.
        Thread.sleep(500);
        assertFalse(printed().contains("answered first"));
        proxy.handle("chat alice pikachu");
        await("[alice] alice answered first");
        assertTrue(lines("[bob]").isEmpty());
    }

    @Test
    void stopEndsTheQuestions() throws Exception {
        start(config("Pikachu", "hub"));
        proxy.handle("ct stop");
        await("[console] No quizzes are running!");
        startQuizzes();
        proxy.handle("ct stop");
        await("[console] Quiz has been stopped!");
        int asked = lines("[alice]").size();
        // Longer than the 3-second cooldown, so any question still scheduled would have reached
        // alice.
        Thread.sleep(4_000);
        assertEquals(asked, lines("[alice]").size());
    }

    @Test
    void reloadStopsAndReadsTheChangedFile() throws Exception {
        start(config("Pikachu", "hub"));
        proxy.handle("ct start");
        // Changes the answer to Eevee and excludes survival instead of hub, so now only bob can
        // play.
        Files.writeString(configFile(), config("Eevee", "survival"));
        proxy.handle("ct reload");
        await("[console] Configs reloaded!");
        assertTrue(printed().contains("[console] Quiz has been stopped!") && printed().contains("-- survival"));
        proxy.handle("ct start");
        await("[bob] [");
        Thread.sleep(300);
        proxy.handle("chat bob eevee");
        await("[bob] bob answered first and won Eevee!");
        assertTrue(lines("[alice]").isEmpty());
    }

    @Test
    void wrongUseIsAnsweredAndPlayersCannotManage() throws Exception {
        start(config("Pikachu", "hub"));
        proxy.handle("ct");
        proxy.handle("ct start now");
        proxy.handle("ct foo");
        // Goes to the command manager as a player command; the reply shows that the command
        // refused alice.
        proxy.handle("chat alice /ct start");
        await("[alice] Unknown command.");
        // Commands run one at a time on the proxy's event thread, so these three replies are
        // printed before alice's reply, which await waited for.
        assertEquals(List.of("[console] Invalid argument(s) - []", "[console] Invalid argument(s) - [start, now]",
                "[console] Unknown argument - foo"), lines("[console]"));
        // For the partial argument s, all three subcommands are offered, reload included.
        assertEquals(List.of("start", "stop", "reload"),
                proxy.getCommandManager().offerSuggestions(proxy.getConsoleCommandSource(), "ct s").get());
    }
}
