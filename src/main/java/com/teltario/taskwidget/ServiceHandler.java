/*
 * Handler behind DummyService's Messenger; it keeps the service reference and passes each message
 * to the base Handler.
 */
package com.teltario.taskwidget;

import android.os.Handler;
import android.os.Message;

final class ServiceHandler extends Handler {

    final DummyService service;

    ServiceHandler(DummyService service) {
        super();
        this.service = service;
    }
    
    @Override
    final public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
    }
}
