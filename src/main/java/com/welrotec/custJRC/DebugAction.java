/*
 * Switches the Logger into debug mode and logs a start banner when a CONFIG line's action is
 * DEBUG. No AT command is sent, and the line's other fields are ignored.
 */
package com.welrotec.custJRC;

import com.cinterion.io.ATCommand;
import com.welrotec.custJRC.ConfigParser.ParsedLine;

/**
 * Sets up Logger to produce debug output
 */
public class DebugAction extends Action 
{
	public DebugAction(ATCommand _atc) {
		super(_atc);
	}
	public void perform(ParsedLine parsedLine)
	{
		Logger.setDebug(true);
		Logger.info("-----------------------------------------------------------------------------", getClass());
		Logger.info("------------------------Custom JRC start-------------------------------------", getClass());
		Logger.info("-----------------------------------------------------------------------------", getClass());
		Logger.info("PERFORM DEBUG ACTION", getClass());
	}
	public boolean handlerFits(ParsedLine parsedLine)
	{
		// The match ignores case, so "debug" also fits. The action is never null, because
		// parseLine always sets it.
		return ( parsedLine.action.toUpperCase().equals("DEBUG") );
	}
}
