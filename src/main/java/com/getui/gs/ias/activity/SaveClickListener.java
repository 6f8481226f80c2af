/*
 * Save button handler that validates before scheduling the save. The feature flag must be on, the
 * typed name must be non-empty and the network must be reachable, checked in that order, and a
 * toast reports the first check that fails.
 */
package com.getui.gs.ias.activity;

import android.text.TextUtils;
import android.view.View;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.task.BackgroundExecutor;
import com.getui.gs.ias.util.NetworkUtil;
import com.getui.gs.ias.util.ToastUtils;

class SaveClickListener implements View.OnClickListener {
        final PageActivity activity;
        
        SaveClickListener(PageActivity activity){
                this.activity = activity;
        }
        
        @Override
        public void onClick(View v) {
                // Appending an empty string turns the Editable into a plain String.
                String markName = activity.markNameInput.getText() + "";
                if (AppContext.markFeatureEnabled) {
                    if (!TextUtils.isEmpty(markName)) {
                        if (NetworkUtil.isNetworkAvailable(AppContext.context)) {
                            // The save itself runs on the background executor and carries this
                            // listener and the name.
                            BackgroundExecutor.getInstance().execute(new SaveMarkTask(this, markName));
                        } else {
                            ToastUtils.show("操作失败，请检查网络连接");
                        }
                    } else {
                        ToastUtils.show("请输入事件名称");
                    }
                } else {
                    ToastUtils.show("该功能暂时已关闭");
                }
        }
}
