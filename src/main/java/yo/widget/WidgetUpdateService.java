/*
 * A started service where each start command asks the host's widget updater to refresh the
 * widgets; it offers no binding.
 */
package yo.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import t4.Log;

import yo.host.YoHost;

public class WidgetUpdateService extends Service {
    @Override
    public void onDestroy() {
        Log.log("WidgetUpdateService.onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.log("WidgetUpdateService.onStartCommand(), startId=" + startId);
        YoHost.getInstance().getWidgetUpdater().update();
        // START_STICKY asks the system to recreate the service if it is killed after being
        // started.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
