package com.welrotec.custJRC;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * This class parses CONFIG file in A:/CONFIG.txt and performs actions
 * specified with it.
 * To process CONFIG file, one needs to call following methods: openCONFIG, parseCONFIG, closeCONFIG
 */
public class ConfigParser 
{
	/**
	 * Represents parsed line from CONFIG file
	 */
	public static class ParsedLine 
	{
		String action;
		String uncondATCommand;
		String matchExpr;
		String condATCommand;
	}

	private final static String CONFIG_path = "file:///a:/CONFIG.txt";

	private FileConnection fconn_CONFIG;
	/**
	 * Opens CONFIG file in read-only mode
	 * @throws IOException
	 */
	public void openCONFIG() throws IOException
	{
		// openCONFIG must run before parseCONFIG and closeCONFIG. If the file is missing it throws
		// and leaves fconn_CONFIG null.
		fconn_CONFIG = (FileConnection) Connector.open(CONFIG_path, Connector.READ);
		if( !fconn_CONFIG.exists() ) {
			System.out.println("File A:/CONFIG.txt does not exists");
			fconn_CONFIG.close();
			fconn_CONFIG = null;
			throw new IOException("CONFIG file does not exist");
		}
	}
	/**
	 * Closes CONFIG file. Must be called after work with CONFIG file is complete.
	 * @throws IOException
	 */
	public void closeCONFIG() throws IOException
	{
		//Close CONFIG file connection
		fconn_CONFIG.close();
	}
	/**
	 * Reads a single EOL-terminated line from provided InputStream.
	 * @param is InputStream to read from
	 * @return read line or null, if not enough data available
	 */
	private String readline(InputStream is) 
	{
		boolean eolReached = false;
		StringBuffer sb = new StringBuffer();
		// Read from buffer until EOL reached or no more data available.
		try {
			// Returns null only when no data is left, and that null ends the loop in parseCONFIG.
			// An empty line between two line ends gives "" instead.
			if( is.available() == 0 ) {
				return null;
			}
			// Stops at the first line end or when no data remains, so a last line without a
			// trailing line end is still returned.
			while(is.available() > 0 && !eolReached) {
				char c = (char) is.read();
				if( c == '\r' || c == '\n' ) {
					// Fetch next character
					if( is.available() > 0 )
					{
						char c2;
						// Skip this  character if it is EOL
						is.mark(2);
						// Two line-end characters in a row, such as "\r\n", count as one line end.
						// A third one starts an empty line.
						if( (c2= ((char)is.read())) != '\n' && c2 != '\r' ) {
							// If this is not EOL, rollback read position
							is.reset();
						}
					}
					eolReached = true;
				} else {
					sb.append(c);
				}
			}
		} catch(IOException e) {
			// On a read error, the characters read so far are returned as the line.
			e.printStackTrace();
		}
		return sb.toString();
	}
	/**
	 * Parses line from CONFIG file using a tabulation symbol as token
	 * delimiter
	 * @param line line from CONFIG file
	 * @return populated ParsedLine instance representing action, unconditional AT command, match expression
	 * and conditional AT command from read line.
	 */
	private ParsedLine parseLine(String line) 
	{
		ParsedLine pl = new ParsedLine();
		// Extract tokens: action\tuncondATCommand\<matchExpr>\<condATCommand> 
		// "STARTUP\tAT+X\tOK\tAT+Y" gives four fields. With exactly three fields the third is
		// dropped and matchExpr and condATCommand stay null, because both need a third tab.
		int pos1 = line.indexOf('\t');
		if( pos1 == -1 ) {
			pl.action = line;
		} else {
			pl.action = line.substring(0, pos1);
			int pos2 = line.indexOf('\t', pos1+1);
			if(pos2 != -1) {
				pl.uncondATCommand =  line.substring(pos1+1, pos2);
				int pos3 = line.indexOf('\t', pos2+1);
				if(pos3 != -1) {
					pl.matchExpr = line.substring(pos2+1, pos3);
					// Everything after the third tab, including any further tabs, becomes the
					// conditional command.
					pl.condATCommand = line.substring(pos3+1);
				}
			} else {
				pl.uncondATCommand =  line.substring(pos1+1);
			}
		}
		Logger.info(new StringBuffer("Parsed: action:                ").append(pl.action).toString(), getClass());
		Logger.info(new StringBuffer("Parsed: unconditional command: ").append(pl.uncondATCommand).toString(), getClass());
		Logger.info(new StringBuffer("Parsed: match expression:      ").append(pl.matchExpr).toString(), getClass());
		Logger.info(new StringBuffer("Parsed: conditional command:   ").append(pl.condATCommand).toString(), getClass());
		return pl;
	}
	/**
	 * Parses CONFIG file, executes action handlers for each line
	 * @param actions handlers that can be used to process actions described in CONFIG file
	 * @throws IOException
	 */
	public void parseCONFIG(Action[] actions) throws IOException
	{
		try {
			// readline rolls back one character with mark/reset, which the file's own stream may
			// not support, so the file is read whole into a stream that does.
			byte[] content = new byte[(int) fconn_CONFIG.fileSize()];
			DataInputStream dis = fconn_CONFIG.openDataInputStream();
			dis.readFully(content);
			dis.close();
			InputStream is = new ByteArrayInputStream(content);
			String line = readline(is);
			while(line != null) {
				Logger.info(new StringBuffer("Reading line: ").append(line).toString(), getClass());
				ParsedLine parsedLine = parseLine(line);
				// Every handler whose handlerFits accepts the line performs it, in array order, so
				// one line may be handled more than once.
				for(int i = 0; i<actions.length; i++) {
					if( actions[i].handlerFits(parsedLine) ) {
						actions[i].perform(parsedLine);
					} 
				}
				line = readline(is);
			}
			is.close();
		} catch(IOException e) {
			// Read errors are logged and not rethrown, so the caller still goes on to
			// notifyComplete and closeCONFIG.
			Logger.error(e);
		}
	}
}
