package com.lge.qmemoplus;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.hardware.display.DisplayManagerGlobal;
import android.os.IBinder;
import android.view.DisplayInfo;
import android.view.IWindowManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Host window manager service: a device's IWindowManager answers getInitialDisplayDensity with the
 * display's density (-1 for a display it lacks); Robolectric's answers 0, which the app reads as a
 * low-end phone (DeviceInfoUtils.isLightVersion). Every interface the host hands out for the
 * "window" binder (WindowManagerGlobal, WindowManagerWrapper) answers that call from the display and
 * passes every other call to Robolectric's. Registered for every run in robolectric.properties.
 */
@Implements(className = "android.view.IWindowManager$Stub", isInAndroidSdk = false)
public class HostWindowManager {

    @Implementation
    protected static IWindowManager asInterface(IBinder binder) {
        IWindowManager host = reflector(StubReflector.class).asInterface(binder);
        if (host == null || Proxy.isProxyClass(host.getClass())
                && Proxy.getInvocationHandler(host) instanceof Density) {
            return host;
        }
        return (IWindowManager) Proxy.newProxyInstance(IWindowManager.class.getClassLoader(),
                new Class<?>[] {IWindowManager.class}, new Density(host));
    }

    private static final class Density implements java.lang.reflect.InvocationHandler {
        private final IWindowManager host;

        Density(IWindowManager host) {
            this.host = host;
        }

        @Override
        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args)
                throws Throwable {
            if (method.getName().equals("getInitialDisplayDensity")) {
                DisplayInfo info = DisplayManagerGlobal.getInstance().getDisplayInfo((Integer) args[0]);
                return info == null ? -1 : info.logicalDensityDpi;
            }
            try {
                return method.invoke(host, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    @ForType(className = "android.view.IWindowManager$Stub")
    interface StubReflector {
        @Static
        @Direct
        IWindowManager asInterface(IBinder binder);
    }
}
