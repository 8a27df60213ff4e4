package com.welrotec.custJRC;

import com.cinterion.io.ATCommand;
import com.cinterion.io.ATCommandFailedException;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * This application, CustJRC, allows complex actions to be executed homogeneously
 * using A:/CONFIG.txt file descriptor. 
 * Actions are provided in CONFIG file as tab-delimited series of fields.
 * Each row in CONFIG file descriptor has following format:
 * action[TAB]unconditionalATCommand[TAB][matchExpression[TAB]conditionalAtCmd]
 * Fields in square brackets are optional.
 * Application is able to execute actions at specified moments declared in CONFIG file:
 * Startup, during interval
 * 
 * Following actions are supported:
 * STARTUP : performs action at startup
 * 30 : performs action each 3 seconds
 * DEBUG : enables debug output
 * ONCE : performs action once; no further executions will be performed. 
 * ONCE action is based on the creation of A:/RUN_ONCE.TXT file. 
 *
 */
public class MainMidlet extends MIDlet
{
    ATCommand atc;
    MainThread mth;
    
    /**
     * Performs distribution of work among instances of Actions
     *
     */
    public static class MainThread extends Thread
    {
		ATCommand atc;
		MainMidlet mm;
    	/**
    	 * One slot per handler kind. This order is the order in which handlers see each line.
    	 */
    	Action[] actions = new Action[4];
    	
    	public MainThread(ATCommand _atc, MainMidlet _mm) 
    	{
    		super();
    		mm = _mm;
    		atc = _atc;
    	}
    	
    	private void actionsInit() {
    		// RunOnceAction checks for RUN_ONCE.txt in its constructor, before any line is parsed.
    		actions[0] = new RunOnceAction(atc);
    		actions[1] = new StartupAction(atc);
    		actions[2] = new DebugAction(atc);
    		actions[3] = new IntervalAction(atc);
    	}
    	private void actionsComplete() {
    		for(int i=0; i<actions.length; i++) {
    			actions[i].notifyComplete();
    		}
    	}
    	private void actionsDestroy() {
    		for(int i=0; i<actions.length; i++) {
    			actions[i].notifyDestroyed();
    		}	
    	}
    	
    	public void run()
    	{
    		// Handlers must exist before parsing, since parseCONFIG calls each of them.
    		actionsInit();

    		ConfigParser cp = new ConfigParser();
    		try {
    			cp.openCONFIG();
    			cp.parseCONFIG(actions);
    			Logger.info("CONFIG parsing complete", getClass());
    			// Runs after every line has been parsed. Interval timers start and RUN_ONCE.txt is
    			// created here. Only a failure in openCONFIG skips it, since parseCONFIG catches
    			// its own errors.
    			actionsComplete();
    			cp.closeCONFIG();
    		} catch(IOException e) {
    			Logger.error(e);
    		}
    	}
    }
    
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException 
	{
		// Actions for destroyed application. There are none, and no channel, when startApp
		// could not open the AT command channel.
		if( mth != null ) {
			mth.actionsDestroy();
		}
		// Release AT command channel
		try {
			// The channel is released only after the actions have been told of the shutdown.
			if( atc != null ) {
				atc.release();
			}
		} catch(IllegalStateException e) {
			Logger.error(e);
		} catch(IOException e) {
			Logger.error(e);
		}
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void startApp() throws MIDletStateChangeException 
	{
		try {
			atc = new ATCommand(false);   
			mth = new MainThread(atc, this); 
			// Work runs on its own thread, so startApp returns without waiting for CONFIG
			// processing.
			mth.start();
		} catch(IllegalStateException e) 
		{
			Logger.error(e);
		} catch(ATCommandFailedException e) 
		{
			Logger.error(e);
		}
	}
}
