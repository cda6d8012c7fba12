/*
 * Builds the process-wide attestation client. One ProbeContainer supplies both the bit index and
 * the primary store, and the detection config supplies the source passed to ClientContext. All of
 * these feed a single SecurityManager, and getInstance creates the client lazily.
 */
package app.attestation;

import android.content.Context;

import i1.ClientConfig;

public final class AttestationClient {
    public static volatile AttestationClient instance;
    public final SecurityManager securityManager;
    public final BitIndex bitIndex;

    public AttestationClient(Context context, ClientConfig config) {
        ProbeContainer storage = new ProbeContainer(context);
        this.bitIndex = new BitIndex(storage.getPrimary());
        Callbacks detectionConfig = DetectionConfig.getInstance(config);
        ClientContext clientContext = ClientContext.createInstance(
                storage,
                config,
                context,
                detectionConfig.getInfo().getSource()
        );
        this.securityManager = new SecurityManager(
                context,
                bitIndex.getFlags(),
                storage.getPrimary().getStore(),
                clientContext,
                detectionConfig
        );
    }

    public static AttestationClient getInstance(Context context, ClientConfig config) {
        if (instance == null) {
            synchronized (AttestationClient.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a client, and the volatile field publishes the finished instance.
                // Calls after the first ignore their context and config.
                if (instance == null) {
                    instance = new AttestationClient(context, config);
                }
            }
        }
        return instance;
    }
}
