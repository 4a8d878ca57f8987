package selrabex.trivia.cobbletrivia.LoggingUtil;

import java.util.Set;

import org.slf4j.Logger;

/**
 * This class is supposed to be used for logging information using {@link Logger} regarding the configuration of this plugin.
 */
public class ConfigLogger {
	/**
	 * Every method writes through this logger, so the level and handlers it has decide what is
	 * actually shown.
	 */
	private final Logger logger;

	private static final String FAILED_CONFIG_LOAD_ERROR_MESSAGE = "Could not load plugin configurations.";
	private static final String SUCCESSFUL_CONFIG_LOAD_MESSAGE = "CobbleTrivia Initialized successfully.";
	private static final String DEFAULT_CONFIG_LOAD_MESSAGE = "Due to broken configs, default configs will be loaded. To customize your experience please fix your CobbleTrivia/config.yml file.";
	/**
	 * Logging this message does not stop anything; shutting the plugin off is left to the caller.
	 */
	private static final String FATAL_CONFIG_LOAD_MESSAGE = "The default configurations of the plugin could not be loaded. Please contact the current maintainer of the plugin to fix this. The plugin will be shut off.";

	/**
	 * This constructs a {@link ConfigLogger} object.
	 * <p>
	 * The goal is to provide a centralized location for plugin configuration related actions.
	 *
	 * @param logger The logger object used for logging
	 */
	public ConfigLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * This method logs the message to the <i>INFO</i> level, notifying the user that the plugin has been initialized successfully.
	 */
	public void logSuccessfulConfigLoad() {
		logger.info(SUCCESSFUL_CONFIG_LOAD_MESSAGE);
	}

	/**
	 * This method logs the message to the <i>ERROR</i> level, notifying the user that the plugin configuration could not be loaded.
	 * <p>
	 * If failed to load the user provided config, it WILL load the default config provided by the plugin.
	 *
	 * @param e The exception that was thrown during configuration loading
	 */
	public void logUnsuccessfulConfigLoad(Exception e) {
		logger.error(FAILED_CONFIG_LOAD_ERROR_MESSAGE);
		// With no placeholder in the text, SLF4J treats the trailing exception as the cause and
		// prints its stack trace.
		logger.error("The error can be viewed here: ", e);
		// This notice about defaults comes after the cause, so the log reads as failure, reason,
		// then fallback.
		logger.error(DEFAULT_CONFIG_LOAD_MESSAGE);
	}

	/**
	 * This method logs the message to the <i>ERROR</i> level, notifying the user that the plugin has failed to load configuration
	 * <p>
	 * and cannot continue to run.
	 *
	 * @param e The exception that was thrown during the loading of the default configuration file
	 */
	public void logFatalConfigError(Exception e) {
		logger.error(FATAL_CONFIG_LOAD_MESSAGE);
		// The exception is logged as a cause here as well, so the full stack trace follows the
		// fatal notice.
		logger.error("Exception details from CobbleTrivia: ", e);
	}

	/**
	 * This method logs the message to the <i>INFO</i> level, notifying the user that the {@code excludedRealms} list is null.
	 * <p>
	 * It will be handled as if it was empty and all servers will participate.
	 */
	public void logExcludedRealmsListIsNull() {
		logger.info("The excluded realms field in the config is null. It will be treated as if it was empty.");
	}

	/**
	 * This method logs the message to the <i>INFO</i> level, telling the user there are no excluded realms.
	 */
	public void logEmptyExcludedRealmsList() {
		logger.info("There are no excluded realms. Every realm will participate in trivia once started!");
	}

	/**
	 * This method will log all the excluded realms loaded from the configuration at the <i>INFO</i> level.
	 *
	 * @param excludedRealms The set of all excluded realms loaded from the configuration
	 */
	public void logExcludedRealms(Set<String> excludedRealms) {
		logger.info("The following realms will not be able to participate in the trivia:");
		logger.info("================================");
		// Order follows the Set's own iteration order. An empty set prints only the two separator
		// lines, and a null set throws here.
		for (String excludedRealm : excludedRealms) {
			logger.info("-- {}", excludedRealm);
		}
		logger.info("================================");
	}


}
