/*
 * Boleto variant whose extra value is copied into the detail field of BoletoDetails.
 */
package com.daldalix.cuponescaner.commons.dto.boleto.impl.dto;

public class BoletoAltDto extends BoletoBaseDto {

    private String value;

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
