// Stand-in for the JPush client SDK's JCommonService (cn.jpush; no version of it is served here).
// In the SDK the app declares a subclass so that the push connection can live in the app's
// process; the stand-in keeps no connection, so the service does nothing and allows no binding.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service the app's push service extends. */
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
