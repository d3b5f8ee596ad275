package com.brilalia.navayeavval.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Receives android.provider.Telephony.SMS_RECEIVED (declared in the manifest) and hands each
 * message's sender and full text to the bound listener, if any.
 */
public class SmsReceiver extends BroadcastReceiver {
    private static SmsListener smsListener;

    public interface SmsListener {
        void messageReceived(String sender, String message);
    }

    public static void bindListener(SmsListener listener) {
        smsListener = listener;
    }

    /**
     * Unbinds only the listener that is bound, so an older screen cannot unbind a newer one.
     */
    public static void unBindListener(SmsListener listener) {
        if (smsListener == listener)
            smsListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || smsListener == null)
            return;
        Object[] pdus = (Object[]) extras.get("pdus");
        String format = extras.getString("format");
        if (pdus == null)
            return;
        // A long message arrives in several parts; they are joined into one text.
        String sender = null;
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
            sender = message.getDisplayOriginatingAddress();
            body.append(message.getMessageBody());
        }
        smsListener.messageReceived(sender, body.toString());
    }
}
