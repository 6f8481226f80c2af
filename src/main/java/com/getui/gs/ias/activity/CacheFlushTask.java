/*
 * Background job queued after a successful save: it reloads the cached pages, events and marks
 * through the shared CoreTasks singleton, in that order.
 */
package com.getui.gs.ias.activity;

import com.getui.gs.ias.core.CoreTasks;

class CacheFlushTask implements Runnable {
        final PageActivity activity;
        
        CacheFlushTask(PageActivity activity){
                this.activity = activity;
        }
        
        @Override
        public void run() {
                CoreTasks.getInstance().reloadPages();
                CoreTasks.getInstance().reloadEvents();
                CoreTasks.getInstance().reloadMarks();
        }
}
