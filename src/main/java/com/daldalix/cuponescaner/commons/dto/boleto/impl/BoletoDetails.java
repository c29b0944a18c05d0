/*
 * Flattens any of five boleto DTO types into one record of fecha, number, type, value and detail.
 * load picks a fill method by the runtime class of its argument, and each fill casts the DTO and
 * copies its fields, mapping them differently per type. Fields are overwritten in place, so one
 * instance can be reloaded, and a fill that skips a field keeps that field's previous value. Only
 * number can be read from outside.
 */
package com.daldalix.cuponescaner.commons.dto.boleto.impl;

import com.daldalix.cuponescaner.commons.dto.boleto.BoletoLoader;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoAltDto;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoBasicDto;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoBaseDto;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoSingleDto;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoTripleDto;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.LegacyBoletoDto;

public class BoletoDetails implements BoletoLoader {

    private String fecha;
    private String number;
    private String type;
    private String value;
    private String detail;

    private void fillFromSingle(Object o) {
        BoletoSingleDto dto = (BoletoSingleDto) o;
        this.fecha = dto.getFecha();
        this.number = dto.getNumber();
        this.value = dto.getValue();
        detail = null;
        type=null;
    }

    private void fillFromTriple(Object o) {
        BoletoTripleDto dto = (BoletoTripleDto) o;
        this.fecha = dto.getFecha();
        // The getters return String, so this concatenates: first "12", second "34" and third "56"
        // give number "123456", and a null part appears as the text "null".
        this.number = dto.getFirst() + dto.getSecond() + dto.getThird();
        // type holds whatever setReintegro stored; value and detail are not reset by this fill.
        this.type = dto.getType();
    }

    private void fillFromLegacy(Object o) {
        BoletoBaseDto dto = (LegacyBoletoDto) o;
        this.fecha = dto.getFecha();
        this.number = dto.getNumber();
        this.type = dto.getType();
        value = null;
        detail = null;
    }

    private void fillFromAlt(Object o) {
        BoletoAltDto dto = (BoletoAltDto) o;
        this.fecha = dto.getFecha();
        this.number = dto.getNumber();
        detail = dto.getValue();
        value = null;
        type = null;
    }

    private void fillFromBasic(Object o) {
        BoletoBasicDto dto = (BoletoBasicDto) o;
        this.fecha = dto.getFecha();
        // The basic DTO's value, not its inherited number, becomes number.
        this.number = dto.getValue();
        value = null;
        detail = null;
        type = null;
    }

    /**
     * Null or an argument of any other class matches no branch and leaves every field as it was.
     */
    @Override
    public void load(Object o) {
        if (o instanceof BoletoBasicDto) {
            this.fillFromBasic(o);
        } else if (o instanceof BoletoAltDto) {
            this.fillFromAlt(o);
        } else if (o instanceof LegacyBoletoDto) {
            this.fillFromLegacy(o);
        } else if (o instanceof BoletoSingleDto) {
            this.fillFromSingle(o);
        } else if (o instanceof BoletoTripleDto) {
            this.fillFromTriple(o);
        }
    }

    public String getNumber() {
        return this.number;
    }
}
