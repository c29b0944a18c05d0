/*
 * Strings set one by one and read back under other names; because getTicket and getCategory both
 * return tipoSorteo, setting it changes both at once.
 */
package com.daldalix.cuponescaner.commons.dto.premio.impl.dto;

/**
 * A coupon prize as the service sends it. euros "0" means no prize; tipoSorteo is both the ticket
 * and the category PrizeDetails reads, and mensajePaga its extra detail line.
 */
public class PrizeCuponInfo {

    private String tipoSorteo;
    private String euros;
    private String mensaje;
    private String eurosPaga;
    private String mensajePaga;
    private String eurosXxl;

    /**
     * Every getter returns its field unchanged, or null until the matching setter has run.
     */
    public String getTicket() {
        return tipoSorteo;
    }

    public String getCategory() {
        return tipoSorteo;
    }

    public String getAmount() {
        return euros;
    }

    public String getDescription() {
        return mensaje;
    }

    /**
     * Returns mensajePaga, not euros, so the "0" no-prize test runs on getAmount here.
     */
    public String getCode() {
        return mensajePaga;
    }

    public void setTipoSorteo(String tipoSorteo) {
        this.tipoSorteo = tipoSorteo;
    }

    public void setEuros(String euros) {
        this.euros = euros;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public void setEurosPaga(String eurosPaga) {
        this.eurosPaga = eurosPaga;
    }

    public void setMensajePaga(String mensajePaga) {
        this.mensajePaga = mensajePaga;
    }

    public void setEurosXxl(String eurosXxl) {
        this.eurosXxl = eurosXxl;
    }
}
