package com.ralverex.nixie.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The app's own event log, kept one entry a line in the private file log.txt. Synchronized, since
 * pool threads and the UI thread both log.
 */
public class LogStore {
    private static final String FILE_NAME = "log.txt";

    /**
     * Appends the event stamped with the current date and time; line breaks in it become spaces so
     * the entry stays one line.
     */
    public static synchronized void logEvent(Context context, String event) {
        long now = System.currentTimeMillis();
        String entry = DateFormatter.formatDateMillis(now, context) + " "
                + DateFormatter.formatTimeMillis(now, context) + " " + event.replace('\n', ' ');
        try (OutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_APPEND)) {
            out.write((entry + "\n").getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The entries oldest first; empty when nothing has been logged yet.
     */
    public static synchronized ArrayList<String> readLog(Context context) {
        ArrayList<String> entries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.openFileInput(FILE_NAME)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                entries.add(line);
            }
        } catch (IOException e) {
            // no log file yet
        }
        return entries;
    }
}
