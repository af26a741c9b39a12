/*
 * Lets a reply handler be built from just a message id, which is passed unchanged to SocketEvent.
 */
package app.socket.handler;

import app.socket.message.SocketEvent;

/**
 * Base of the reply handlers; the id is the message id of the request.
 */
public abstract class BaseMessageHandler extends SocketEvent {

    public BaseMessageHandler(int id) {
        super(id);
    }
}
