/*
 * Static debug logging where info messages and exception stack traces print only after
 * setDebug(true) turns on the shared flag.
 */
package com.welrotec.custJRC;

public class Logger {
	private static boolean DEBUG = false;
	
	public static void info(String msg, Class _class) {
		if ( DEBUG ){
        	System.out.println("["+_class.getName()+"] "+ msg);
        }
	}

	public static void error(Exception e){
		if ( DEBUG ){
			// Tagged with Logger's own class name, not the caller's.
			info("[ERROR] "+ e.getMessage(), Logger.class);
			e.printStackTrace();
        }
	}
	public static void setDebug(boolean debug){
		Logger.DEBUG = debug;
	}
}
