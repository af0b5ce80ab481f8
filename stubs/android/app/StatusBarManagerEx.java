// Stand-in for LG's addition to Android, android.app.StatusBarManagerEx (navigation-button control).
package android.app;

import android.content.Context;

public class StatusBarManagerEx extends StatusBarManager {
    StatusBarManagerEx(Context context) {
        super(context);
    }

    public void disableNaviBtn(int what) {
    }

    public void disable(int what, int what2) {
    }
}
