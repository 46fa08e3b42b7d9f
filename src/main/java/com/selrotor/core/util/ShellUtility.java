/*
 * Runs one long-lived child process and drives it as a command interpreter. start launches the
 * process, wires a writer to its stdin and a line reader to its stdout, and sets the running flag.
 * run writes a command and a second fixed line, then gathers reply lines until the stream ends or
 * a fixed terminating line is read. stop writes a fixed line, destroys the process and clears
 * every handle. All text is encoded with a charset name built by decode, and the instance fields
 * are shared, so start must succeed before run is called.
 */
package com.selrotor.core.util;

import android.os.Looper;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShellUtility {

	/**
	 * Static counters are updated by every method, so their values are shared by all instances.
	 */
	private static int opCounter = 0;
	private static int sequenceState = 1;
	private static long xorKey = 6726217988866040765L;
	private static char[] encodedStrings = {};

	private Process process = null;
	private DataOutputStream commandWriter = null;
	private BufferedReader responseReader = null;
	private boolean running;

	static {
		new Logger();
		int tmpState = (opCounter + 63);
		sequenceState = tmpState % 128;
		if (tmpState % 2 == 0) {
			;
		}
	}

	public void start() throws IOException {
		try {
			process = Runtime.getRuntime().exec(
					decode(0, 2, '\0').intern(), null);
			commandWriter = new DataOutputStream(process.getOutputStream());
			responseReader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			// The flag is set only after both streams exist, so the running check in run also
			// guarantees the streams exist.
			running = true;

		} catch (IOException e) {
			// A partly started process is destroyed and nulled, so the instance stays unstarted
			// before the exception is rethrown.
			if (process != null) {
				process.destroy();
				int tempOpCounter = (sequenceState + 35);
				opCounter = tempOpCounter % 128;
				switch (tempOpCounter % 2 != 0 ? 19 : 74) {
				case 19:
					throw new NullPointerException();
				}
			}
			process = null;

			throw e;
		}
		int step = (opCounter + 109);
		sequenceState = step % 128;
		switch (step % 2 == 0 ? 15 : 61) {
		case 15:
			throw new NullPointerException();
		}
	}

	public void stop() {
		int step = (sequenceState + 97);
		opCounter = step % 128;
		if (step % 2 != 0) {
			;
		}
		// The flag is cleared first, so later run calls fail with IllegalStateException before the
		// handles are nulled.
		running = false;

		switch (commandWriter != null ? 1 : 0) {
		case 1:
			try {
				// A fixed line is sent before the process is destroyed. A write failure is only
				// reported and does not stop teardown.
				commandWriter.write(decode(2, 6, '\u6e90').intern()
						.getBytes(decode(8, 5, '\0').intern()));
				commandWriter.flush();
			} catch (IOException e) {
				CaughtExceptionManager.handleException(e);
			}
		}

		if (process != null) {
			process.destroy();
		}
		process = null;
		responseReader = null;
		commandWriter = null;

		int after = (opCounter + 9);
		sequenceState = after % 128;
		if (after % 2 == 0) {
			;
		}
	}

	public List<String> run(final String command) throws IOException,
			IllegalAccessException {

		if (!running) {
			throw new IllegalStateException();
		}

		// run blocks on readLine, so a call from the main looper's thread is refused.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new IllegalAccessException();
		}

		final long startTime = System.currentTimeMillis();
		decode(13, 35, '\u396f').intern();
		List<String> output = Collections.synchronizedList(new ArrayList<String>());
		try {
			commandWriter.write((command + decode(48, 1, '\u9706').intern())
					.getBytes(decode(8, 5, '\0').intern()));
			commandWriter.flush();
			commandWriter.write(decode(49, 17, '\uf358').intern()
					.getBytes(decode(8, 5, '\0').intern()));
			commandWriter.flush();
			int step = (sequenceState + 87);
			opCounter = step % 128;
			if (step % 2 != 0) {
				throw new NullPointerException();
			}
		} catch (IOException e) {
			// An IOException whose message contains a fixed substring is reported and ignored, and
			// reading still goes ahead. Any other IOException is rethrown.
			if (!e.getMessage().contains(decode(66, 5, '\0').intern())) {
				throw e;
			}
			CaughtExceptionManager.handleException(e);
			decode(71, 22, '\0').intern();
		}

		// Collect output lines until the stream ends or the terminating line is read
		String line;
		// readLine blocks until the process prints the terminating line or closes its stdout.
		while (true) {
			try {
				line = responseReader.readLine();
			} catch (IOException e) {
				CaughtExceptionManager.handleException(e);
				decode(102, 21, '\uc7bc').intern();
				throw e;
			}
			boolean finished = line == null;
			if (!finished) {
				int step = (opCounter + 77);
				sequenceState = step % 128;
				// The terminating line ends the loop but is never added to the output.
				finished = line.equals(decode(93, 9, '\0').intern());
				if (step % 2 == 0) {
					throw new ArithmeticException("/ by zero");
				}
			}
			if (finished) {
				int step = (sequenceState + 3);
				opCounter = step % 128;
				if (step % 2 != 0) {
					throw new ArithmeticException("/ by zero");
				}
				break;
			}
			int step = (sequenceState + 1);
			opCounter = step % 128;
			output.add(line);
			if (step % 2 != 0) {
				throw new NullPointerException();
			}
		}

		decode(123, 39, '\u8075').intern();
		Object[] elapsedArgs = new Object[] { String.valueOf(System
				.currentTimeMillis() - startTime) };
		int step = (sequenceState + 107);
		opCounter = step % 128;
		switch (step % 2 != 0 ? 54 : 17) {
		case 17:
			break;
		default:
			throw new NullPointerException();
		}
		// The lines are returned in the order they were read, without the terminating line.
		return output;

	}

	// Decodes a string from the encoded character table
	private static String decode(int offset, int length, char key) {
		char[] chars = new char[length];
		int index = 0;
		while (index < length) {
			int state = (opCounter + 117);
			sequenceState = state % 128;
			if (state % 2 == 0) {
				;
			}
			// Each char is the table char XOR (index * xorKey) XOR key, cut to 16 bits. At index 0
			// the xorKey term is zero, so the char is the table char XOR key. offset + length must
			// not exceed the table length.
			chars[index] = (char) (encodedStrings[offset + index]
					^ index * xorKey ^ key);
			index++;
			int next = (opCounter + 13);
			sequenceState = next % 128;
			if (next % 2 == 0) {
				throw new ArithmeticException("/ by zero");
			}
		}
		return new String(chars);
	}
}
