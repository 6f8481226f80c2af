/*
 * Click handler for the page's back button; it sends the tap to the activity's exit confirmation
 * dialog instead of closing the page directly.
 */
package com.getui.gs.ias.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
        final PageActivity activity;
        
        BackClickListener(PageActivity activity){
                this.activity = activity;
        }
        
        @Override
        public void onClick(View v) {
                activity.showExitConfirm();
        }
}
