package selrabex.trivia.cobbletrivia.TextColorComponent;

import com.velocitypowered.api.proxy.Player;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

/**
 * Class responsible for creating color component objects and sending text component objects to players
 *
 */
public class PlayerMessager {

	public static Component getColoredTextComponent(String message, String hexColor){
		// The expected form is "#rrggbb". A string that cannot be parsed gives a null color, so
		// the text is left uncolored.
		TextColor color = TextColor.fromCSSHexString(hexColor);
		return Component.text(message).color(color);
	}

	public static void sendMessage(Player player, Component textComponent){
		player.sendMessage(textComponent);
	}

}
