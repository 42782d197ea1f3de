package com.eldato.UI;

import android.content.Context;

/**
 * The window shown when the connection to the server is lost; its DisconnectHandler takes the
 * player back to the start screen.
 */
class ConnectionWindow extends Widget {
    ConnectionWindow(Context context) {
        super(context);
    }
}
