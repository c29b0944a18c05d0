package com.daldalix.cuponescaner.commons.dto.boleto.impl.dto;

/**
 * Input for BoletoSimple, which reads fecha, reference and detail but not number or type.
 */
public class BoletoExtendedDto extends BoletoBaseDto {

    private String reference;
    private String detail;

    public String getReference() {
        return this.reference;
    }

    public String getDetail() {
        return this.detail;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
