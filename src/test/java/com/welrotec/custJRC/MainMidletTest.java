package com.welrotec.custJRC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.file.FileSystem;

/**
 * Starts the MIDlet in MicroEmulator, with drive A: in a temporary folder, and reads what the
 * AT channel stand-in prints.
 */
public class MainMidletTest
{
	@Rule
	public TemporaryFolder fsRoot = new TemporaryFolder();

	private File driveA;
	private PrintStream stdout;
	private ByteArrayOutputStream out;
	private MainMidlet midlet;

	@Before
	public void setUp() throws Exception
	{
		driveA = fsRoot.newFolder("a:");
		Map params = new HashMap();
		params.put("fsRoot", fsRoot.getRoot().getPath());
		new FileSystem().registerImplementation(params);
		// Logging starts off so that log lines appear only after a DEBUG line in CONFIG, which
		// debugTurnsLogOnFromItsLine depends on.
		Logger.setDebug(false);
		stdout = System.out;
		out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() throws Exception
	{
		// destroy() sets midlet to null, so a test that already destroyed the MIDlet does not
		// destroy it twice.
		if( midlet != null ) {
			destroy();
		}
		System.setOut(stdout);
		// Echoes the captured text to the real stdout so it still shows in the test run.
		System.out.print(out.toString());
	}

	private void writeConfig(String content) throws Exception
	{
		FileOutputStream os = new FileOutputStream(new File(driveA, "CONFIG.txt"));
		os.write(content.getBytes("US-ASCII"));
		os.close();
	}

	/** Starts the MIDlet and waits until CONFIG is done. */
	private void start() throws Exception
	{
		// Clears output from any earlier run, so a restart in the same test counts only its own
		// commands.
		out.reset();
		Headless.main(new String[] { "--appclassloader", "system", MainMidlet.class.getName() });
		midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
		// Waits at most 10 s for the thread and then goes on, whether or not CONFIG has finished.
		midlet.mth.join(10000);
	}

	private void destroy() throws Exception
	{
		MIDletBridge.getMIDletContext().getMIDletAccess().destroyApp(true);
		midlet = null;
	}

	/** The AT commands that reached the stand-in so far. */
	private List<String> sent()
	{
		List<String> commands = new ArrayList<String>();
		for( String line : out.toString().split("\r?\n") ) {
			if( line.startsWith("AT+") ) {
				commands.add(line);
			}
		}
		return commands;
	}

	@Test
	public void startupSendsConditionalCommandOnlyWhenMatchIsAbsent() throws Exception
	{
		writeConfig("STARTUP\tAT+A\r\nSTARTUP\tAT+B?\tok\tAT+B=1\r\nSTARTUP\tAT+C?\tFOO\tAT+C=1\r\n");
		start();
		assertEquals(Arrays.asList("AT+A", "AT+B?", "AT+C?", "AT+C=1"), sent());
	}

	@Test
	public void debugTurnsLogOnFromItsLine() throws Exception
	{
		writeConfig("STARTUP\tAT+A\r\nDEBUG\r\nSTARTUP\tAT+B\r\n");
		start();
		assertEquals(Arrays.asList("AT+A", "AT+B"), sent());
		// DEBUG takes effect only from its own line, so AT+A, sent before it, is not logged.
		assertFalse(out.toString().contains("Sending unconditional command: AT+A"));
		assertTrue(out.toString().contains("Sending unconditional command: AT+B"));
	}

	@Test
	public void onceLinesRunOnlyUntilRunOnceFileIsMade() throws Exception
	{
		writeConfig("ONCE\tAT+ONCE\r\nSTARTUP\tAT+A\r\n");
		start();
		assertEquals(Arrays.asList("AT+ONCE", "AT+A"), sent());
		assertTrue(new File(driveA, "RUN_ONCE.txt").exists());
		destroy();
		start();
		assertEquals(Arrays.asList("AT+A"), sent());
	}

	@Test
	public void intervalLinesAreSentAfterConfigAndEvery3s() throws Exception
	{
		writeConfig("30\tAT+CSQ\r\nSTARTUP\tAT+A\r\n");
		start();
		// No AT+CSQ yet when config ends; one is expected by 4.5 s and a second by 7.5 s.
		assertEquals(Arrays.asList("AT+A"), sent());
		Thread.sleep(4500);
		assertEquals(Arrays.asList("AT+A", "AT+CSQ"), sent());
		Thread.sleep(3000);
		assertEquals(Arrays.asList("AT+A", "AT+CSQ", "AT+CSQ"), sent());
	}

	@Test
	public void destroyStopsIntervalCommandsAndReleasesChannel() throws Exception
	{
		writeConfig("DEBUG\r\n30\tAT+CSQ\r\n");
		start();
		out.reset();
		destroy();
		// Sleeps past one 3 s interval, so a timer that was still running would have printed
		// AT+CSQ.
		Thread.sleep(3500);
		assertTrue(out.toString().contains("AT command channel released"));
		assertFalse(out.toString().contains("AT+CSQ"));
	}

	@Test
	public void linesEndingInLfAloneAllReachTheirActions() throws Exception
	{
		// The last line has no line ending, so it must still be parsed.
		writeConfig("DEBUG\nSTARTUP\tAT+CGMI\nSTARTUP\tAT+X?\tFOO\tAT+X=1");
		start();
		assertEquals(Arrays.asList("AT+CGMI", "AT+X?", "AT+X=1"), sent());
	}

	@Test
	public void missingConfigIsReportedAndNothingIsSent() throws Exception
	{
		start();
		destroy();
		assertTrue(out.toString().contains("File A:/CONFIG.txt does not exists"));
		assertTrue(out.toString().contains("AT command channel released"));
		assertEquals(0, sent().size());
	}
}
