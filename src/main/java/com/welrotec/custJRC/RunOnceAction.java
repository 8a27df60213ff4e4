package com.welrotec.custJRC;

import com.cinterion.io.ATCommand;
import com.cinterion.io.ATCommandFailedException;
import com.welrotec.custJRC.ConfigParser.ParsedLine;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * This action type allows one to execute actions described with it only once.
 * Its part of CONFIG file is processed only if file RUN_ONCE.txt does not exist.
 * 
 */
public class RunOnceAction extends Action 
{
	private FileConnection fconn_RUN_ONCE;
	private boolean runOnceComplete;
	static public final String RUN_ONCE_path = "file:///a:/RUN_ONCE.txt";
	
	public RunOnceAction(ATCommand _atc)
	{
		super(_atc);
		try {
			fconn_RUN_ONCE = (FileConnection) Connector.open(RUN_ONCE_path, Connector.READ_WRITE);

		} catch(IOException e) {
			Logger.error(e);
			fconn_RUN_ONCE = null;
		}
		// Decided once per run. If RUN_ONCE.txt already exists, every ONCE line is skipped. If the
		// file could not be opened, ONCE lines still run but the marker is never created.
		runOnceComplete = fconn_RUN_ONCE != null && fconn_RUN_ONCE.exists();
		// The connection serves only to create the marker, so it is closed at once when the marker exists.
		if( runOnceComplete ) {
			try {
				fconn_RUN_ONCE.close();
			} catch(IOException e) {
				Logger.error(e);
			}
		}
	}
	public boolean handlerFits(ParsedLine parsedLine)
	{
		// Checked before the action name, so the abort message is logged for every CONFIG line,
		// not only ONCE lines.
		if( runOnceComplete ) { 
			Logger.info("RUN ONCE file exists, execution aborted.", getClass());
			return false;
		}
		return ( parsedLine.action.toUpperCase().equals("ONCE") );
	}
	public void perform(ParsedLine parsedLine)
	{
		Logger.info("PERFORM RUN ONCE ACTION", getClass());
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
	public void notifyComplete() {
		// The marker is created only after the whole CONFIG has been processed, so the next start
		// skips ONCE lines.
		if( runOnceComplete == false && fconn_RUN_ONCE != null ) 
		{
			try {
				fconn_RUN_ONCE.create();
			} catch(IOException e) {
				Logger.error(e);
			}
			try {
				fconn_RUN_ONCE.close();
			} catch(IOException e) {
				Logger.error(e);
			}
		}
	}
}
