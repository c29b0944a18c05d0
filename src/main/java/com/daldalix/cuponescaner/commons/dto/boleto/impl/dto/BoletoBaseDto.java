package com.daldalix.cuponescaner.commons.dto.boleto.impl.dto;

/**
 * Holds the fecha, number and type shared by the boleto DTOs; a bare instance matches no branch of
 * BoletoDetails.load.
 */
public class BoletoBaseDto {

    private String number;
    private String fecha;
    private String type;

    public String getNumber() {
        return this.number;
    }

    public String getFecha() {
        return this.fecha;
    }

    public String getType() {
        return this.type;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setType(String type) {
        this.type = type;
    }
}
