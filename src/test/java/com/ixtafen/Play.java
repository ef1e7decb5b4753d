/*
 * Drives MainActivity from the command line: -Dcalls holds semicolon-separated calls, each a
 * method name followed by space-separated arguments. Every public method with that name and
 * argument count is invoked by reflection. Arguments are parsed as int, double or boolean by
 * parameter type and passed as strings otherwise. After each call the main looper runs what is
 * due, then the result and that call's log lines are printed.
 */
package com.ixtafen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/** The start: calls MainActivity by name for each "method arg ..." of -Dcalls, as the game does. */
@RunWith(RobolectricTestRunner.class)
public class Play {
  @Test
  public void play() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Without the property, the single empty call matches no method, so nothing runs.
    for (String call : System.getProperty("calls", "").split(";")) {
      String[] words = call.trim().split(" +");
      for (Method method : MainActivity.class.getMethods()) {
        Class<?>[] types = method.getParameterTypes();
        if (method.getName().equals(words[0]) && types.length == words.length - 1) {
          Object[] args = new Object[types.length];
          for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == int.class ? Integer.valueOf(words[i + 1])
                : types[i] == double.class ? Double.valueOf(words[i + 1])
                : types[i] == boolean.class ? Boolean.valueOf(words[i + 1]) : words[i + 1];
          }
          ShadowLog.clear();
          Object result = method.invoke(activity, args);
          shadowOf(Looper.getMainLooper()).idle();
          System.out.println("> " + call.trim() + " = " + result);
          ShadowLog.getLogs().forEach(item -> System.out.println("  " + item.tag + ": " + item.msg));
        }
      }
    }
  }
}
