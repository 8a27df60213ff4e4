/*
 * Sends the AT command set of each STARTUP line as soon as that line is parsed, which is before
 * any interval task is scheduled. The action name is matched regardless of case.
 */
package com.welrotec.custJRC;

import com.cinterion.io.ATCommand;
import com.cinterion.io.ATCommandFailedException;
import com.welrotec.custJRC.ConfigParser.ParsedLine;

/**
 * Actions performed at startup
 *
 */
public class StartupAction extends Action 
{
	public StartupAction(ATCommand _atc) {
		super(_atc);
	}
	public boolean handlerFits(ParsedLine parsedLine)
	{
		return ( parsedLine.action.toUpperCase().equals("STARTUP") );
	}
	public void perform(ParsedLine parsedLine) 
	{
		Logger.info("PERFORM STARTUP ACTION", getClass());
		// Errors are logged, not rethrown, so a failing command does not stop parseCONFIG from
		// processing the lines after it.
		try {
			sendATCSet(parsedLine.uncondATCommand, parsedLine.matchExpr, parsedLine.condATCommand); 
		} catch(IllegalStateException e) {
			Logger.error(e);
		} catch(IllegalArgumentException e) {
			Logger.error(e);
		} catch(ATCommandFailedException e) {
			Logger.error(e);
		}
	}
}
