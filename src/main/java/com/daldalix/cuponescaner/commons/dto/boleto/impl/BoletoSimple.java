package com.daldalix.cuponescaner.commons.dto.boleto.impl;

import com.daldalix.cuponescaner.commons.dto.boleto.BoletoLoader;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoExtendedDto;

public class BoletoSimple implements BoletoLoader {

    private String id;
    private String reference;
    private String detail;

    @Override
    public void load(Object o) {
        BoletoExtendedDto dto = (BoletoExtendedDto) o;
        this.id = dto.getId();
        this.reference = dto.getReference();
        this.detail = dto.getDetail();
    }

    public String getId() {
        return this.id;
    }


    public String getReference() {
        return this.reference;
    }

    public String getDetail() {
        return detail;
    }
}
