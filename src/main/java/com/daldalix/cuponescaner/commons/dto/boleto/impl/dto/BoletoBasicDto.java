/*
 * Boleto variant whose value, not its number, becomes the number in BoletoDetails.
 */
package com.daldalix.cuponescaner.commons.dto.boleto.impl.dto;

public class BoletoBasicDto extends BoletoBaseDto {

    private String value;

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
