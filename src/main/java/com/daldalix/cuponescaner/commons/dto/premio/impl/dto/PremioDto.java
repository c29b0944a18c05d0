/*
 * Setters and getters use different names for the same fields: setEuros feeds getCode and
 * setMensaje feeds getAmount. Values are stored unchecked and stay null until set.
 */
package com.daldalix.cuponescaner.commons.dto.premio.impl.dto;

/**
 * A game prize: the euros become the code the screens test ("0" = no prize) and the message the
 * amount they show as a toast. No element fills the ticket.
 */
public class PremioDto {

    private String euros;
    private String mensaje;
    private String ticket;

    public String getTicket() {
        return ticket;
    }

    public String getCode() {
        return euros;
    }

    public String getAmount() {
        return mensaje;
    }

    public void setEuros(String euros) {
        this.euros = euros;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
