// Stand-in for LG's activity-trigger callback interface (com.lge.frameworks.IActivityTrigger, an AIDL
// interface of the device's activity manager).
package com.lge.frameworks;

public interface IActivityTrigger {
    void activityStarting(String componentName);

    void activityResuming(String componentName);

    abstract class Stub extends android.os.Binder implements IActivityTrigger {
    }
}
