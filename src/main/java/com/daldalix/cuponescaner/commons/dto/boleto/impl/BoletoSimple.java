/*
 * Copies fecha, numero and serie from a BoletoExtendedDto and exposes them through getters.
 */
package com.daldalix.cuponescaner.commons.dto.boleto.impl;

import com.daldalix.cuponescaner.commons.dto.boleto.BoletoLoader;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoExtendedDto;

public class BoletoSimple implements BoletoLoader {

    private String fecha;
    private String numero;
    private String serie;

    @Override
    public void load(Object o) {
        // Any other argument type throws ClassCastException here; null passes the cast and then
        // fails with NullPointerException on getFecha.
        BoletoExtendedDto dto = (BoletoExtendedDto) o;
        this.fecha = dto.getFecha();
        this.numero = dto.getNumero();
        this.serie = dto.getSerie();
    }

    public String getFecha() {
        return this.fecha;
    }


    public String getNumero() {
        return this.numero;
    }

    public String getSerie() {
        return serie;
    }
}
