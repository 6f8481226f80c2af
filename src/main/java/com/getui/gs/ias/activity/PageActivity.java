/*
 * Lets the user save either an event (type 0) or a page mark (type 1) for a captured page: it
 * shows the screenshot held in AppContext, collects a name and reacts to the save result. Saving
 * goes through SaveClickListener, while the back button and back key both open showExitConfirm,
 * whose positive answer finishes the activity. handleResultCode turns a numeric result into a
 * toast, and only code 0 closes the screen and queues a cache reload.
 */
package com.getui.gs.ias.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.floatwindow.FloatWindow;
import com.getui.gs.ias.task.BackgroundExecutor;
import com.getui.gs.ias.util.DensityUtils;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.ToastUtils;

public class PageActivity extends Activity {
    /**
     * 0事件，1页面标记
     */
    int pageType;

    /**
     * 页面标记内容
     */
    EditText markNameInput;

    /**
     * 页面名称
     */
    String pageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(DensityUtils.getIdentifier("geshu_activity_page", "layout"));

            markNameInput = (EditText) findViewById(DensityUtils.getIdentifier("geshu_id_markname", "id"));

            // pageType must be read before initViews, which branches on it; a missing extra falls
            // back to 0, the event form.
            pageType = getIntent().getIntExtra("type", 0);
            initViews();

            pageName = AppContext.currentPage;
            Logger.debug("RuntimeInfo.pageCurrentName ::: " + pageName);

            // 初始化UI设置
            findViewById(DensityUtils.getIdentifier("geshu_id_save", "id")).setOnClickListener(new SaveClickListener(this));
            findViewById(DensityUtils.getIdentifier("geshu_id_back", "id")).setOnClickListener(new BackClickListener(this));

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    final void showExitConfirm() {
        AlertDialog alertDialog = new AlertDialog.Builder(PageActivity.this)
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", new ExitConfirmListener(PageActivity.this))
                .setMessage("新建的事件还未保存，确认现在返回？")
                .create();

        alertDialog.show();
        // getButton is called after show() because the dialog's buttons are only available once it
        // has been shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#01acf3"));
    }

    private void initViews() {
        try {
            Logger.debug("当前view deep：：" + AppContext.viewDepth);

            ImageView image1 = (ImageView) findViewById(DensityUtils.getIdentifier("geshu_id_page1", "id"));
            ImageView image2 = (ImageView) findViewById(DensityUtils.getIdentifier("geshu_id_page2", "id"));
            TextView title = (TextView) findViewById(DensityUtils.getIdentifier("geshu_id_title", "id"));
            TextView name = (TextView) findViewById(DensityUtils.getIdentifier("geshu_id_name", "id"));

            // Type 0 draws on the first image. Type 1 uses the second image, makes it visible and
            // relabels the title and the name label. Any other type leaves the layout unchanged.
            if (pageType == 0) {
                if (AppContext.pageBitmap != null) image1.setImageBitmap(AppContext.pageBitmap);
            } else if (pageType == 1) {
                if (AppContext.pageBitmap != null) image2.setImageBitmap(AppContext.pageBitmap);
                image2.setVisibility(View.VISIBLE);
                title.setText("标记页面");
                name.setText("页面名称");
            }

        } catch (Exception e) {
            Logger.error((Object) e);
        }
    }

    /**
     * Maps a server result code to user feedback. Only 0 closes the screen; every other code
     * leaves it open so the user can retry, and 1101 also marks the scan session invalid.
     */
    final void handleResultCode(int resultCode) {

        switch (resultCode) {
            case 0:
                if (pageType == 0) {
                    ToastUtils.show("事件保存成功");
                } else {
                    ToastUtils.show("页面标记成功");
                }
                // The cache reload runs on the background executor and is queued before finish(),
                // so it proceeds after the activity goes away.
                flushPageCache();
                finish();
                break;
            case 101:
                ToastUtils.show("事件名称不能为空");
                break;
            case 1101:
                ToastUtils.show("操作超时，请重新扫描二维码");
                AppContext.scanSessionValid = false;
                break;
            case 1102:
                ToastUtils.show("图片生成失败");
                break;
            case 1103:
                ToastUtils.show("事件ID重复");
                break;
            case 1104:
                ToastUtils.show("事件名重复");
                break;
            case 1107:
                ToastUtils.show("页面ID重复");
                break;
            case 1108:
                ToastUtils.show("页面名重复");
                break;
            default:
                ToastUtils.show("未知错误");
                break;
        }
    }

    private void flushPageCache() {
        BackgroundExecutor.getInstance().execute(new CacheFlushTask(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the confirmation dialog and never reaches super.onKeyDown, so it
        // does not close the activity by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirm();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        FloatWindow.getInstance().ensureShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared bitmap drops this page's screenshot so a later page screen cannot
        // show it; initViews skips a null bitmap.
        AppContext.pageBitmap = null;

    }
}
