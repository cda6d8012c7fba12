/*
 * Tries to call a static method, found by class and method name, with the context and a null
 * config. A call that succeeds is buffered as a result pair and turned into a failed first flag of
 * the scan result, which is timed and passed to report.
 */
package app.attestation;

import android.content.Context;

import i1.ClientConfig;

/**
 * Reports whether a method of a class looked up by name can be invoked
 * reflectively.
 */
public class ReflectiveProbe extends AbstractReporter {
    public ReflectiveProbe(Environment environment, ProbeStateStore state) {
        super(environment, state);
    }

    private ScanResult buildResult(Context context) {
        boolean hookInvoked = hasHook(context);

        // Only the first flag depends on the call; the other two are always true.
        return new ScanResult(!hookInvoked, true, true);
    }

    @Override
    public void start(Context context) {
        runCheck(context);
    }

    public void runCheck(Context context) {
        super.report(measure(() -> buildResult(context)));
    }

    public final boolean hasHook(Context context) {
        boolean hookInvoked;

        try {
            Class.forName(StringDecoder.decode("0B402B17D29CE23B0E6B828E14CB8437EFED0658AC1CB6AA4094018DE0F0F31E0B5A3450C78DA93B1A6BD8BF16898333E0")).getMethod(StringDecoder.xorToString(StringDecoder.hexToBytes("1B5B274BC7")), Context.class, ClientConfig.class).invoke(null, context, null);

            addResultPair(StringDecoder.xorToString(StringDecoder.hexToBytes("095F2F74D680EF350E4C978612AB9F22CCFC054E800CB2BD5082")), StringDecoder.xorToString(StringDecoder.hexToBytes("1C5D335C")));

            hookInvoked = true;
        } catch (Throwable e) {
            // Any Throwable, such as a missing class or method or an exception from the invoked
            // method, makes the probe return false.
            hookInvoked = false;
        }
        return hookInvoked;
    }
}
