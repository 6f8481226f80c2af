/*
 * Callback given to both float views; it only logs onSuccess and onFail at debug level under the
 * tag FloatWindow.
 */
package com.getui.gs.ias.floatwindow;

import android.util.Log;

class LogCallback implements ResultCallback {
  LogCallback(FloatWindow floatWindow) {}

  @Override
  public void onSuccess() {
    Log.d("FloatWindow", "onSuccess");
  }

  @Override
  public void onFail() {
    Log.d("FloatWindow", "onFail");
  }
}
