/*
 * Implements the probe state store by turning tagged level updates into broadcasts. setLevel does
 * nothing, and getState returns the values given at construction.
 */
package app.attestation;

import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastSender;

/**
 * Sends status values as broadcasts.
 */
public class BroadcastNotifier implements ProbeStateStore {
    public static final String ACTION_STATUS = StringDecoder.decode("3C6E0A6AF6B7D8132444B9");
    public static final String EXTRA_STATUS = StringDecoder.xorToString(StringDecoder.hexToBytes("21610076ECB0C60E2B"));

    public final BroadcastSender localBroadcast;
    public final Callbacks.Values source;

    public BroadcastNotifier(Context context, Callbacks.Values source) {
        this.localBroadcast = BroadcastSender.getInstance(context);
        this.source = source;
    }

    @Override
    public Callbacks.Values getState() {
        return source;
    }

    @Override
    public void setLevel(Integer level) {
    }

    @Override
    public void setLevelWithTag(Integer level, String tag) {
        // A null level is handled like level 1, so the tag is broadcast.
        if (level == null) {
            broadcastStatus(tag);
            return;
        }

        // Only level 1 reaches broadcastStatus; level 0, negative levels and levels above 1 send
        // nothing.
        switch (level) {
            case 0:
                break;
            case 1:
                broadcastStatus(tag);
                break;
            default:
                StringDecoder.decode("0E5D235CE1B5D40A");
                StringDecoder.xorToString(StringDecoder.hexToBytes("3D412D57DC83E97A18679788038C9F38A3EA1A4B9641"));
                break;
        }
    }

    public final void broadcastStatus(String value) {
        // The tag travels as the EXTRA_STATUS extra on an intent whose action is ACTION_STATUS.
        Intent intent = new Intent(ACTION_STATUS);
        intent.putExtra(EXTRA_STATUS, value);
        localBroadcast.send(intent);
    }
}
