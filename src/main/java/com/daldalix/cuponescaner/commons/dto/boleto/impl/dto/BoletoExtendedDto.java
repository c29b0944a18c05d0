package com.daldalix.cuponescaner.commons.dto.boleto.impl.dto;

/**
 * Input for BoletoSimple, which reads fecha, numero and serie but not number or type.
 */
public class BoletoExtendedDto extends BoletoBaseDto {

    private String numero;
    private String serie;

    public String getNumero() {
        return this.numero;
    }

    public String getSerie() {
        return this.serie;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }
}
