package com.welrotec.custJRC;

import com.cinterion.io.ATCommand;
import com.cinterion.io.ATCommandFailedException;
import com.welrotec.custJRC.ConfigParser.ParsedLine;

/**
 * Represents an action that can be executed with certain CONFIG Actions 
 * descriptors
 *
 */
public abstract class Action 
{
	ATCommand atc;
	
	public Action(ATCommand _atc) {
		atc = _atc;
	}
	/**
	 * Checks if the provided line can/should be handled by this Action instance (matches descriptor)
	 * @param parsedLine parsed line from CONFIG file
	 * @return true if this object can handle the provided descriptor, false otherwise
	 */
	public abstract boolean handlerFits(ParsedLine parsedLine);
	/**
	 * Perform action specified by the given line from CONFIG file
	 * @param parsedLine line parsed from CONFIG file
	 */
	public abstract void perform(ParsedLine parsedLine);
	
	/**
	 * Blocks execution for 100ms
	 */
	private void wait100ms() {
		try {
			Thread.sleep(100);
		} catch(InterruptedException e) {
			Logger.error(e);
		}
	}
	/**
	 * Sends unconditional AT command, searches for match expression in AT command response, 
	 * and if it is not present sends conditional AT command.
	 * @param uncondCmd unconditional AT command
	 * @param matchExpr match expression
	 * @param condCmd conditional AT command
	 * @throws ATCommandFailedException
	 */
	public void sendATCSet(String uncondCmd, String matchExpr, String condCmd) throws ATCommandFailedException
	{
		Logger.info(new StringBuffer("Sending unconditional command: ").append(uncondCmd).toString(), getClass());
		// A carriage return is appended because readline strips line ends, so commands from CONFIG
		// arrive with no terminator.
		String atResponse = atc.send(uncondCmd + "\r");
		// Pauses 100 ms after each send before logging or sending the next command.
		wait100ms();
		Logger.info(new StringBuffer("Unconditional command response: \r\n").append(atResponse).toString(), getClass());
		// The conditional step needs both fields, which parseLine sets only for lines with four
		// tab-separated fields.
		if( matchExpr != null && condCmd != null) {
			// Perform string comparison in uppercase
			String atResponseUP = atResponse.toUpperCase();
			String matchExprUP = matchExpr.toUpperCase();
			// This is a case-insensitive substring test: matchExpr "ok" matches a response
			// "\r\nOK\r\n". The conditional command is sent only when the expression is absent.
			if( atResponseUP.indexOf(matchExprUP) == -1 ) {
				Logger.info(new StringBuffer("Match expression not found: ").append(matchExprUP).toString(), getClass());
				Logger.info(new StringBuffer("Sending conditional command: ").append(condCmd).toString(), getClass());
				atResponse = atc.send(condCmd + "\r");
				wait100ms();
				Logger.info(new StringBuffer("Conditional command response: \r\n").append(atResponse).toString(), getClass());
			}
			else {
				Logger.info(new StringBuffer("Match expression found: ").append(matchExprUP).toString(), getClass());
				Logger.info("Execution of conditional AT Command aborted", getClass());
			}
		}
	}
	/**
	 * Reports to initiating instance of CONFIG file execution completion/
	 * Actions can hook to this signal.
	 */
	public void notifyComplete() {}
	
	/**
	 * Signal that application is being destroyed. Actions can hook to this signal.
	 */
	public void notifyDestroyed() {}
}
