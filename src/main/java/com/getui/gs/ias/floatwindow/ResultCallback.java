package com.getui.gs.ias.floatwindow;

/** 结果回调接口 */
public interface ResultCallback {
  /**
   * 选择成功回调
   */
  void onSuccess();

  /**
   * 选择失败回调
   */
  void onFail();
}
