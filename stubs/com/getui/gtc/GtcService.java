package com.getui.gtc;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Base64;

import java.util.UUID;

/**
 * Stand-in for the vendor core service. Started with extra "10010" (the Base64 of an SDK info
 * class name), it loads that class, reads its broadcast action from the static field ACTION and
 * broadcasts that action to its own package with extra "gicid": an id it makes once and keeps.
 */
public class GtcService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            byte[] encoded = intent.getByteArrayExtra("10010");
            String className = new String(Base64.decode(encoded, Base64.DEFAULT)).trim();
            String action = (String) Class.forName(className).getField("ACTION").get(null);
            Intent broadcast = new Intent(action);
            broadcast.setPackage(getPackageName());
            broadcast.putExtra("gicid", gicid());
            sendBroadcast(broadcast);
        } catch (Throwable e) {
            android.util.Log.e("GtcService", "start failed", e);
        }
        return START_NOT_STICKY;
    }

    private String gicid() {
        SharedPreferences prefs = getSharedPreferences("gtc", MODE_PRIVATE);
        String id = prefs.getString("gicid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("gicid", id).apply();
        }
        return id;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
