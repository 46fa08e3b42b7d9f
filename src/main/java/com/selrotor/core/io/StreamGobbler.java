/*
 * Drains an input stream line by line on its own thread, and either appends each line to a
 * caller-supplied list or passes it to a listener, depending on which constructor built it. start
 * launches run on a new thread and join waits for it; join needs start to have been called first,
 * since the thread is created only there. Reading stops at end of stream or on the first read
 * error, and the reader is then closed.
 */
package com.selrotor.core.io;

import com.selrotor.core.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class StreamGobbler implements IStreamGobbler {
    private BufferedReader reader = null;
    /**
     * The list is filled from the gobbler thread, and once join returns every line read has been
     * added.
     */
    private List<String> lines    = null;
    private IOnLineListener listener  = null;
    private Thread thread    = null;

    static {
        // Creating a Logger here makes Logger's static initializer, including its reflective
        // lookup, run when this class is first initialized.
        new Logger();
    }

    public StreamGobbler(InputStream inputStream, IOnLineListener listener) throws NullPointerException {
        reader = new BufferedReader(new InputStreamReader(inputStream));
        this.listener = listener;
    }

    public StreamGobbler(InputStream inputStream, List<String> lines) throws NullPointerException {
        reader = new BufferedReader(new InputStreamReader(inputStream));
        this.lines = lines;
    }

    @Override
    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void join() throws InterruptedException {
        thread.join();
    }

    @Override
    public void run() {
        String line;
        try {
            // readLine strips line terminators and returns null at end of stream; an IOException
            // ends the loop silently, keeping lines already delivered.
            while ((line = reader.readLine()) != null) {
                if (lines    != null)
                    lines.add(line);
                if (listener != null)
                    listener.onLine(line);
            }
        } catch (IOException ignore) { }

        // Runs after both normal end and a read failure, and closing the reader also closes the
        // wrapped input stream.
        try {
            reader.close();
        } catch (IOException ignore) { }
    }

}
