package com.ixtafen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The start: launches MainActivity as Android does and plays the game's side. Each call of
 * -Dcalls="method arg ...; method arg ..." is made on the running activity by name, as Unity's
 * AndroidJavaObject.Call does; what it returned and the log lines (Unity messages, stand-in calls)
 * that followed are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    private int printed;

    @Test
    public void play() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        printLog();
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            for (Method method : MainActivity.class.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(words[0]) && types.length == words.length - 1) {
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        args[i] = types[i] == int.class ? Integer.valueOf(words[i + 1])
                                : types[i] == double.class ? Double.valueOf(words[i + 1])
                                : types[i] == boolean.class ? Boolean.valueOf(words[i + 1]) : words[i + 1];
                    }
                    Object result = method.invoke(activity, args);
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println("> " + call.trim() + (method.getReturnType() == void.class ? "" : " = " + result));
                    printLog();
                }
            }
        }
    }

    private void printLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            if (logs.get(printed).type == Log.INFO) {
                System.out.println("  " + logs.get(printed).tag + ": " + logs.get(printed).msg);
            }
        }
    }
}
