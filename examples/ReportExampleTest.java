import android.content.Context;

import java.security.Security;

import app.attestation.AttestationClient;
import app.attestation.ClientContext;
import i1.ClientConfig;
import keystore.StandInKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The example: a Robolectric run that supplies a Context and a ClientConfig, lets the library run
 * its probes, and prints what the Environment received. Run it with: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ReportExampleTest {
    @Test
    public void printReport() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ClientConfig config = new ClientConfig(true, new String[0], new String[0], "example-id");

        // The example is the host here: it registers the stand-in for the Android keystore.
        Security.addProvider(new StandInKeyStoreProvider());
        AttestationClient client = AttestationClient.getInstance(context, config);
        // The probes run once on the main looper.
        ShadowLooper.idleMainLooper();

        ClientContext received = client.securityManager.clientContext;
        System.out.println("Items per tag: " + received.getSessionData().toString(2));
        System.out.println("Status per tag: " + received.getEntryMap().toJson().toString(2));
    }
}
