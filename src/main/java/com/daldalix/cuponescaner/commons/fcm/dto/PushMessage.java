/*
 * Turns a Firebase Cloud Messaging message into the title, text, date, link and alert type the app
 * displays. Values from the notification part are read first, and non-null entries in the data map
 * then override them. The alert type is computed once, from whichever title won.
 */
package com.daldalix.cuponescaner.commons.fcm.dto;

import com.daldalix.cuponescaner.commons.ennum.TipoAlerta;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushMessage {

    private String title;
    private String message;
    /**
     * Starts as an empty string, so it is "" rather than null when the data map has no "fecha"
     * entry.
     */
    private String date = "";
    private String url;
    private TipoAlerta type;


    public PushMessage(RemoteMessage remoteMessage) {

        RemoteMessage.Notification notif = remoteMessage.getNotification();
        final Map<String, String> data = remoteMessage.getData();

        if( notif != null ){
            if ( notif.getTitle() != null ){
                this.title = notif.getTitle();
            }

            if ( notif.getBody() != null ){
                this.message = notif.getBody();
            }
        }

        // Data-map keys take precedence over the notification. A message whose notification title
        // is "A" and whose data title is "B" ends up with title "B".
        if ( data.get("title") != null ){
            this.title = data.get("title");
        }
        if ( data.get("message") != null ){
            this.message = data.get("message");
        }
        if ( data.get("url") != null ){
            this.url = data.get("url");
        }
        if ( data.get("fecha") != null ){
            this.date = data.get("fecha");
        }

        // Derived after both sources are merged, so the type matches the final title. The title
        // may still be null if neither source supplied one.
        this.type = TipoAlerta.buscarPorTexto( this.title );

    }

    public TipoAlerta getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
