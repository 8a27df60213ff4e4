/*
 * Stand-in for the exception of the Cinterion module's AT command channel; the stand-in
 * ATCommand never throws it.
 */
package com.cinterion.io;

public class ATCommandFailedException extends Exception
{
}
