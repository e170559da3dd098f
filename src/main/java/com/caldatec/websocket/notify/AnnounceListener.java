/*
 * Handles announcement pushes, which NotifyDispatcher decodes into AnnounceMessage through the
 * PayloadType annotation.
 */
package com.caldatec.websocket.notify;

@PayloadType(type = AnnounceMessage.class)
public class AnnounceListener implements NotifyListener<AnnounceMessage> {


    @Override
    public void onMessage(AnnounceMessage msg) {
    }
}
