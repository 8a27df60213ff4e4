package com.welrotec.custJRC;

import com.cinterion.io.ATCommand;
import com.cinterion.io.ATCommandFailedException;
import com.welrotec.custJRC.ConfigParser.ParsedLine;

import java.util.Timer;
import java.util.TimerTask;

// Action "30" is executed periodically each 3 sec.
public class IntervalAction extends Action
{
	/**
	 * Executes conditional sequence each 3 seconds
	 */
	static class IntervalTask extends TimerTask {
		ParsedLine parsedLine;
		/**
		 * Supplies the AT channel and sendATCSet to the periodic task.
		 */
		final IntervalAction owner;
		
		public IntervalTask(IntervalAction action, ParsedLine parsedLine)
		{
			owner = action;
			this.parsedLine = parsedLine;
		}
		public void run() {
			// Logging these exceptions keeps one failing command from ending the shared Timer
			// thread.
			try {		
				owner.sendATCSet(parsedLine.uncondATCommand, parsedLine.matchExpr, parsedLine.condATCommand); 
			} catch(IllegalStateException e) {
				Logger.error(e);
			} catch(IllegalArgumentException e) {
				Logger.error(e);
			} catch(ATCommandFailedException e) {
				Logger.error(e);
			}
		}
	}
	
	/**
	 * Room for 20 interval lines at first; it doubles when full. They are only collected here while parsing.
	 */
	IntervalTask[] tasks = new IntervalTask[20];
	int tasksLen = 0;
	Timer timer;
	
	public IntervalAction(ATCommand _atc) {
		super(_atc);
	}
	
	public boolean handlerFits(ParsedLine parsedLine)
	{
		// Exact, case-sensitive match on "30".
		return (parsedLine.action.equals("30"));
	}
	public void perform(ParsedLine parsedLine)
	{
		Logger.info("PERFORM INTERVAL ACTION", getClass());
		if( tasksLen == tasks.length ) {
			IntervalTask[] grown = new IntervalTask[tasksLen * 2];
			System.arraycopy(tasks, 0, grown, 0, tasksLen);
			tasks = grown;
		}
		tasks[tasksLen++] = new IntervalTask(this, parsedLine);
	}
	public void notifyComplete() {
		timer = new Timer();
		for(int i=0; i<tasksLen; i++) {
			// Each task first runs 3000 ms after parsing completes, then every 3000 ms. All tasks
			// share one Timer thread, so they run one after another.
			timer.schedule(tasks[i], 3000, 3000);
		}
	}
	public void notifyDestroyed() {
		// No timer was started when CONFIG could not be opened.
		if( timer != null ) {
			timer.cancel();
		}
	}
	
}
