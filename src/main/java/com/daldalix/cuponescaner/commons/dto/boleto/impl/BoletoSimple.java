package com.daldalix.cuponescaner.commons.dto.boleto.impl;

import com.daldalix.cuponescaner.commons.dto.boleto.BoletoLoader;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoExtendedDto;

public class BoletoSimple implements BoletoLoader {

    private String fecha;
    private String reference;
    private String detail;

    @Override
    public void load(Object o) {
        BoletoExtendedDto dto = (BoletoExtendedDto) o;
        this.fecha = dto.getFecha();
        this.reference = dto.getReference();
        this.detail = dto.getDetail();
    }

    public String getFecha() {
        return this.fecha;
    }


    public String getReference() {
        return this.reference;
    }

    public String getDetail() {
        return detail;
    }
}
