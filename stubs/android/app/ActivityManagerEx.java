// Stand-in for LG's addition to Android, android.app.ActivityManagerEx. The host's activity service is a
// plain ActivityManager, so casts to this type fail and callers take their catch branch; an instance
// made here reports no wide-screen or multi-window mode and keeps the registered triggers.
package android.app;

import android.content.Context;
import android.os.Handler;

import com.lge.frameworks.IActivityTrigger;

import java.util.ArrayList;
import java.util.List;

public class ActivityManagerEx extends ActivityManager {
    private final List<Object> mTriggers = new ArrayList<>();

    ActivityManagerEx(Context context, Handler handler) {
        super(context, handler);
    }

    public boolean getWideScreenMode() {
        return false;
    }

    public boolean inMultiWindowMode() {
        return false;
    }

    public void registerLGActivityTrigger(LGActivityTrigger trigger) {
        mTriggers.add(trigger);
    }

    public void unregisterLGActivityTrigger(LGActivityTrigger trigger) {
        mTriggers.remove(trigger);
    }

    public void registerActivityTrigger(IActivityTrigger trigger) {
        mTriggers.add(trigger);
    }

    public void unregisterActivityTrigger(IActivityTrigger trigger) {
        mTriggers.remove(trigger);
    }
}
