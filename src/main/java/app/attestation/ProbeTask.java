package app.attestation;

import android.content.Context;

public final class ProbeTask implements Runnable {
    public final SdkComponents owner;
    public final Context context;
    public final KeyHandler helper; // null when it could not be created

    public ProbeTask(SdkComponents owner, Context context) {
        this.owner = owner;
        this.context = context;
        // Created once per task. An AttestationException leaves it null, and run then skips the
        // key steps.
        this.helper = loadHelper();
    }

    public final KeyHandler loadHelper() {
        try {
            return KeyStoreFactory.createKeyStoreChecker();
        } catch (AttestationException e) {
            return null;
        }
    }

    @Override
    public void run() {
        owner.environmentChecker.start(context);

        owner.rootDetector.start(context);

        owner.reflectiveProbe.start(context);

        // The lock screen checker is null where the device has no keyguard.
        if (owner.lockScreenChecker != null) {
            owner.lockScreenChecker.runCheck(context);
        }

        // The keystore probe and the lock screen key steps run only when the helper exists.
        if (helper != null) {
            owner.keystoreProbe.start(context);

            if (owner.lockScreenChecker != null) {
                owner.lockScreenChecker.verify(helper);
                owner.lockScreenChecker.createKeyIfMissing(helper);
            }
        }

        owner.stateChecker.runCheck(context);
        owner.checkState.start(context);
    }
}
