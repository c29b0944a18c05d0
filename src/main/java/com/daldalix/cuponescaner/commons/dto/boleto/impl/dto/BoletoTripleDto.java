/*
 * Boleto variant carrying a number in three string parts, which BoletoDetails concatenates in
 * first, second, third order.
 */
package com.daldalix.cuponescaner.commons.dto.boleto.impl.dto;

public class BoletoTripleDto extends BoletoBaseDto {

    private String first;
    private String second;
    private String third;

    public String getThird() {
        return this.third;
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    /**
     * Stores the reintegro in the inherited type field, which BoletoDetails then copies into its
     * own type.
     */
    public void setReintegro(String reintegro) {
        setType(reintegro);
    }
}
