// Stand-in for the outside broadcast library: it sends each intent with the context's
// sendBroadcast.
package broadcast;

import android.content.Context;
import android.content.Intent;

public final class BroadcastSender {
    public final Context context;

    public BroadcastSender(Context context) {
        this.context = context;
    }

    public static BroadcastSender getInstance(Context context) {
        return new BroadcastSender(context);
    }

    public void send(Intent intent) {
        context.sendBroadcast(intent);
    }
}
