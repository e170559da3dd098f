/*
 * Target type for announcement payloads; it declares no fields, so Gson fills nothing.
 */
package com.caldatec.websocket.notify;

public class AnnounceMessage {
}
