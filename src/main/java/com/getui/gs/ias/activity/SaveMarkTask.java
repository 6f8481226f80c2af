package com.getui.gs.ias.activity;

import android.graphics.Bitmap;
import android.util.Base64;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.core.ServerApi;
import com.getui.gs.ias.util.DensityUtils;
import com.getui.gs.ias.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Background: sends the mark made on the mark screen and hands the server's result code back to
 * the screen on the UI thread.
 */
class SaveMarkTask implements Runnable {
    final SaveClickListener listener;
    final String markName;

    SaveMarkTask(SaveClickListener listener, String markName) {
        this.listener = listener;
        this.markName = markName;
    }

    @Override
    public void run() {
        PageActivity activity = listener.activity;
        int resultCode = -1;
        try {
            JSONObject mark = new JSONObject();
            mark.put("name", markName);
            mark.put("pageType", activity.pageType);
            // the page the mark screen was opened on; the screen itself is the current page now
            mark.put("pageId", DensityUtils.formatPageName(activity.pageName));
            if (activity.pageType == 0) {
                mark.put("path", AppContext.selectedPath);
            }
            mark.put("viewInfo", AppContext.viewInfo);
            Bitmap picture = AppContext.pageBitmap;
            if (picture != null) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                picture.compress(Bitmap.CompressFormat.PNG, 100, png);
                mark.put("picture", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            }
            resultCode = ServerApi.getInstance().saveMark(mark);
        } catch (Throwable e) {
            Logger.error(e);
        }
        activity.runOnUiThread(new ResultCodeTask(activity, resultCode));
    }
}
