/*
 * Each hook logs its own name, under a tag of that same name, and returns that name as a string.
 */
package app.testhooks;

import android.util.Log;

public class TestHooks {

  public static String onCreateTest() {
    Log.d("onCreateTest", "into onCreateTest");
    return "onCreateTest";
  }

  public static String onActivityResultTest() {
    Log.d("onActivityResultTest", "into onActivityResultTest");
    return "onActivityResultTest";
  }
}
