/*
 * Runs one environment probe. checkEnvironment folds the debugger, debuggable-flag and emulator
 * checks into one value and the tracer check into another, then measure times the ScanResult built
 * from them and passes it to runProbe. Each check that finds something calls addResult with its
 * own label. start simply calls runChecks.
 */
package app.attestation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class EnvironmentChecker extends BaseProbe {

    public EnvironmentChecker(Environment environment, BitFlags flags, ProbeStateStore stateStore) {
        super(environment, flags, stateStore);
    }

    private ScanResult checkEnvironment(Context context) {
        boolean debuggerAttached = isDebuggerAttached();
        // Non-short-circuit |= still runs every check after one returns true, so each finding gets
        // its own addResult.
        debuggerAttached |= isDebuggable(context);
        debuggerAttached |= isEmulator();
        boolean traced = isTraced();

        // Both values are inverted, so true means nothing was found; the third argument is always
        // true.
        return new ScanResult(!debuggerAttached, !traced, true);
    }

    // Looks for a non-zero tracer entry in the process status file.
    public final boolean isTraced() {
        String tracerPidKey = StringDecoder.decode("3C5D275AD686D7330E");
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(StringDecoder.xorToString(StringDecoder.hexToBytes("475F3456D0DBF43F0664D99803848423F0")))), 1000)) {
            String line;
            int tracerPidValue;
            do {
                // Reads lines until one that is longer than the key starts with it, ignoring case;
                // reaching end of file means no tracer.
                if ((line = bufferedReader.readLine()) == null) {
                    return false;
                }

            } while (!(line.length() > tracerPidKey.length() && line.substring(0,tracerPidKey.length()).equalsIgnoreCase(tracerPidKey)));

            // Skips the key plus one separator character and then trims. For example, a remainder
            // of "\t 42" gives "42", and 42 > 0 counts as traced, while "0" does not.
            String tracerPidString = line.substring(tracerPidKey.length()+1).trim();
            tracerPidValue = Integer.decode(tracerPidString);

            if (tracerPidValue > 0) {
                addResult(StringDecoder.xorToString(StringDecoder.hexToBytes("004E356DC195E43F18529F8F")));
                return true;
            }
        } catch (Exception e) {
            // Any read or parse failure, such as a non-numeric value, counts as not traced.
            return false;
        }
        return false;
    }

    public final boolean isEmulator() {
        return false;
    }

    public final boolean isDebuggerAttached() {
        if (Debug.isDebuggerConnected()) {
            addResult(StringDecoder.decode("015C025CD181E03D0F70B584198B9535F7FB07"));
            return true;
        }
        return false;
    }

    @Override
    public void start(Context context) {
        runChecks(context);
    }

    public final boolean isDebuggable(Context context) {
        boolean debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (debuggable) {
            addResult(StringDecoder.decode("015C0749C398EE390B769F8419A39C37E4DB0D5A9103B6AD"));
            return true;
        }
        return false;
    }

    public void runChecks(Context context) {
        super.runProbe(measure(() -> checkEnvironment(context)));
    }
}
