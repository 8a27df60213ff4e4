/*
 * Stand-in for the AT command channel of the Cinterion module, a device that is not here.
 * It prints each command it receives, answers every one with OK, and refuses to send once
 * released. It holds only the members that custJRC calls.
 */
package com.cinterion.io;

import java.io.IOException;

public class ATCommand
{
	private boolean released = false;

	/**
	 * @param option passed by custJRC as false; the stand-in does not use it
	 */
	public ATCommand(boolean option) throws ATCommandFailedException
	{
	}

	public synchronized String send(String cmd)
	{
		if( released ) {
			throw new IllegalStateException("AT command channel is released");
		}
		System.out.println(cmd.endsWith("\r") ? cmd.substring(0, cmd.length() - 1) : cmd);
		return "\r\nOK\r\n";
	}

	public synchronized void release() throws IOException
	{
		released = true;
		System.out.println("AT command channel released");
	}
}
