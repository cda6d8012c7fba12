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
        owner.eventLogger.start(context);

        owner.batchUploader.start(context);

        owner.sessionTracker.start(context);

        // The player session may be null. It is stopped before any rebinding.
        if (owner.playerSession != null) {
            owner.playerSession.runCheck(context);
        }

        // The device session is ended and the player rebound only when the helper exists.
        if (helper != null) {
            owner.deviceSession.start(context);

            if (owner.playerSession != null) {
                owner.playerSession.verify(helper);
                owner.playerSession.handleFailure(helper);
            }
        }

        owner.pushHandler.runCheck(context);
        owner.attributeStore.start(context);
    }
}
