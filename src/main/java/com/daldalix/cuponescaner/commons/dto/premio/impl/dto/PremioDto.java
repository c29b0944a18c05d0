package com.daldalix.cuponescaner.commons.dto.premio.impl.dto;

/**
 * A game prize: the euros become the code the screens test ("0" = no prize) and the message the
 * amount they show as a toast. No element fills the ticket.
 */
public class PremioDto {

    private String code;
    private String amount;
    private String ticket;

    public String getTicket() {
        return ticket;
    }

    public String getCode() {
        return code;
    }

    public String getAmount() {
        return amount;
    }

    public void setEuros(String euros) {
        this.code = euros;
    }

    public void setMensaje(String mensaje) {
        this.amount = mensaje;
    }
}
