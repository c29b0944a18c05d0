/*
 * Boleto variant whose value is copied unchanged into the value field of BoletoDetails.
 */
package com.daldalix.cuponescaner.commons.dto.boleto.impl.dto;

public class BoletoSingleDto extends BoletoBaseDto {

    private String value;

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
