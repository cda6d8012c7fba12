package app.attestation;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Utility which runs a shell command and reads the first token of the command output.
 */
public abstract class ShellExec {

    /* Run a command and return the streamIn to stdout. */
    public static InputStream exec(String command) throws IOException {
        Runtime runtime = Runtime.getRuntime();
        Process process = runtime.exec(command);
        if (process == null) {
            return null;
        }
        return process.getInputStream();
    }

    /* Read the first token into a String. */
    public static String readFirstToken(InputStream streamIn) {
        try {
            // Returns the first token, trimmed. Empty output gives null.
            Scanner s = new Scanner(streamIn).useDelimiter(StringDecoder.decode("346E"));
            return s.next().trim();
        } catch (NoSuchElementException ignored) {
            return null;
        }
    }

    /* Run a command and return the first token or null on exception. */
    public static String runOrNull(String command) {
        // Any exception, including an IOException from exec, gives null.
        try {
            return execAndRead(command);
        } catch (Exception ignored) {
            return null;
        }
    }

    /* Execute a command and return the first token of stdout. */
    public static String execAndRead(String command) throws IOException {
        try (InputStream streamIn = exec(command)) {
            if (streamIn != null) {
                return readFirstToken(streamIn);
            }
            return null;
        }
    }

}
