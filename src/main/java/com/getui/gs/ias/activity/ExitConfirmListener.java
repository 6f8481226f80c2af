/*
 * Positive-button handler for the exit confirmation dialog. Confirming finishes the activity,
 * which discards the unsaved input and, through onDestroy, clears the shared page bitmap.
 */
package com.getui.gs.ias.activity;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
        final PageActivity activity;
        
        ExitConfirmListener(PageActivity activity){
                this.activity = activity;
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
                activity.finish();
        }
}
