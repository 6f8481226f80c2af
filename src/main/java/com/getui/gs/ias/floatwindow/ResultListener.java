/*
 * Receives onFail on each drag highlight step, and onSuccess on each selection resolution.
 */
package com.getui.gs.ias.floatwindow;

public interface ResultListener {
  /**
   * 选择成功回调
   */
  void onSuccess();

  /**
   * 选择失败回调
   */
  void onFail();
}
