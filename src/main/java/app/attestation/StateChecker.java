/*
 * Maps the state of a ProbeState, built from the constructor's Context, to a boolean and passes it
 * to handleResult. READY and ACTIVE give true; any other state gives false. runCheck ignores its
 * Context argument.
 */
package app.attestation;

import android.content.Context;

public class StateChecker extends AbstractResultHandler {

    public final ProbeState probeState;

    public StateChecker(Context context, BitFlags flags, ProbeStateStore stateStore) {
        super(flags, stateStore);
        this.probeState = new ProbeState(context);
    }


    @Override
    public void runCheck(Context context) {
        checkState();
    }

    public void checkState() {
        ProbeState.State state = probeState.getState();
        boolean result = true;
        switch (state) {
            case READY:
            case ACTIVE:
                break;
            default:
                // States without their own case fall through into the BLOCKED and MISSING branch,
                // so they also give false. The calls here do not change result.
                StringDecoder.decode("234A3F4AC79BF53F3A70999B1297843FE6ED");
                StringDecoder.xorToString(StringDecoder.hexToBytes("3D412341C391E42E0F66D69D16898533B9BE"));
                state.toString();
                // falls through
            case BLOCKED:
            case MISSING:
                result = false;
                break;
        }
        super.handleResult(result);
    }
}
