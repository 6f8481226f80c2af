/*
 * Runnable that stores one event through EventDao's shared instance on whichever thread runs it,
 * passing false as the second argument.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.c.db.dao.EventDao;
import com.getui.gs.ias.entities.Event;

class StoreEventTask implements Runnable {
    final Event event;

    StoreEventTask(Event event) {
        this.event = event;
    }

    @Override
    public void run() {
        EventDao.getInstance().insertEvent(event, false);
    }
}
