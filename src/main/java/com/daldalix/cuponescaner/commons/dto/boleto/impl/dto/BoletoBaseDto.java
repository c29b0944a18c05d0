package com.daldalix.cuponescaner.commons.dto.boleto.impl.dto;

/**
 * Holds the id, number and type shared by the boleto DTOs; a bare instance matches no branch of
 * BoletoDetails.load.
 */
public class BoletoBaseDto {

    private String number;
    private String id;
    private String type;

    public String getNumber() {
        return this.number;
    }

    public String getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
