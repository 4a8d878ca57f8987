package selrabex.trivia.cobbletrivia.PluginMessager;

import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;

import selrabex.trivia.cobbletrivia.CobbleTrivia;

import dev.dejvokep.boostedyaml.route.Route;

/**
 * The PluginMessager class is responsible for sending plugin commands
 * to backend servers over a plugin messaging channel.
 */
public class PluginMessager {
	private final CobbleTrivia plugin;
	private final Logger logger;
	/**
	 * Backend servers must listen on this same "plugincommandrunner:main" channel to receive the
	 * payload.
	 */
	private static final MinecraftChannelIdentifier IDENTIFIER = MinecraftChannelIdentifier.create("plugincommandrunner", "main");
	/**
	 * This counter is per instance and starts at 0, so the first id sent is 1. Past
	 * Integer.MAX_VALUE it wraps to negative values.
	 */
	private int commandId = 0;

	public static MinecraftChannelIdentifier getPluginMessagingChannel() {
		return IDENTIFIER;
	}

	/**
	 * Constructs a new PluginMessager with the given plugin instance.
	 *
	 * @param plugin The instance of the CobbleTrivia plugin
	 */
	public PluginMessager(CobbleTrivia plugin) {
		this.plugin = plugin;
		this.logger = plugin.getLogger();
	}

	/**
	 * Sends a plugin command to the target server using plugin messaging.
	 * <p>
	 * The payload contains channel, server name, command, command id, timestamp and
	 * an HMAC-SHA256 signature over channel:server:id:command using the configured secret.
	 *
	 * @param targetServer The server that needs the plugin command to be run
	 * @param command      The command to be run on the target server
	 */
	public void sendPluginCommand(RegisteredServer targetServer, String command) {
		try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			 DataOutputStream dataOut = new DataOutputStream(byteStream)) {


			String channel = "PluginCommandRunner";
			String serverName = targetServer.getServerInfo().getName();
			int currentCommandId = ++commandId;
			long timestamp = Instant.now().getEpochSecond();

			// A new Mac is built for every send, so no Mac instance is shared between calls.
			Mac mac = createMac(plugin.getConfig().getString(Route.from("secret")));

			// The receiver must rebuild exactly this string to check the signature, for example
			// "PluginCommandRunner:lobby:1:say hi". The timestamp is written to the payload but is
			// not part of this string.
			String data = channel + ":" + serverName + ":" + currentCommandId + ":" + command;
			byte[] raw = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
			String signature = Base64.getEncoder().encodeToString(raw);

			// The reader must use this same field order. writeUTF adds a two-byte length, so any
			// string over 65535 encoded bytes throws.
			dataOut.writeUTF(channel);
			dataOut.writeUTF(serverName);
			dataOut.writeUTF(command);
			dataOut.writeInt(currentCommandId);
			dataOut.writeLong(timestamp);
			dataOut.writeUTF(signature);

			byte[] payload = byteStream.toByteArray();

			targetServer.sendPluginMessage(IDENTIFIER, payload);
			logPluginInformation(targetServer.getServerInfo().getName(), command);

		} catch (Exception e) {
			// On any failure, including a missing secret, nothing is sent and only the stack trace
			// is printed.
			e.printStackTrace();
		}
	}

	private Mac createMac(String secret) throws Exception {
		SecretKeySpec key = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(key);
		return mac;
	}

	/**
	 * For debugging purposes
	 * @param serverName The name of the server the command was sent to.
	 * @param rewardCommand The command that needs to be run.
	 */
	private void logPluginInformation(String serverName, String rewardCommand) {
		logger.info("Plugin message sent");
		logger.info("Server Name: {}", serverName);
		logger.info("Command: {}", rewardCommand);
	}

}
