package com.re.common.logger;

/**
 * The logger of the back end. A message is formatted with String.format only when arguments are
 * given, so a message that holds a '%' of its own, such as a JSON body, is written as it is.
 */
public interface LoggerI {

	/**
	 * Put values in as arguments with placeholders such as %s; a value joined into the format
	 * would be formatted too.
	 */
	public void debug(String pFormat, Object... pArgs);

	public void info(String pFormat, Object... pArgs);

	public void error(String pFormat, Object... pArgs);

	/**
	 * Logs the message as an error, followed by the exception's stack trace
	 */
	public void exception(Throwable pException, String pFormat, Object... pArgs);
}
