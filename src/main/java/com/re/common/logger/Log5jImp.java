/*
 * Implements the logger by printing each message as one line on standard output, stamped with the
 * current date, the level and the current thread's name; exception prints the stack trace after
 * that line.
 */
package com.re.common.logger;

import java.util.Date;

/**
 * Writes the log to the standard output, a line each message.
 */
public class Log5jImp implements LoggerI {

	private static final Log5jImp cInstance = new Log5jImp();

	/**
	 * @return the shared logger
	 */
	public static LoggerI getInstance() {
		return cInstance;
	}

	public void debug(String pFormat, Object... pArgs) {
		write("DEBUG", pFormat, pArgs);
	}

	public void info(String pFormat, Object... pArgs) {
		write("INFO", pFormat, pArgs);
	}

	public void error(String pFormat, Object... pArgs) {
		write("ERROR", pFormat, pArgs);
	}

	public void exception(Throwable pException, String pFormat, Object... pArgs) {
		write("ERROR", pFormat, pArgs);
		pException.printStackTrace(System.out);
	}

	/**
	 * Synchronized on the shared instance, so calls from several threads print their lines one at
	 * a time.
	 */
	private synchronized void write(String pLevel, String pFormat, Object[] pArgs) {
		String lvMessage = pArgs.length == 0 ? pFormat : String.format(pFormat, pArgs);
		System.out.println(new Date() + " " + pLevel + " [" + Thread.currentThread().getName() + "] " + lvMessage);
	}
}
