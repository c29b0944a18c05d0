package com.daldalix.cuponescaner.commons.dto.sorteo.impl;

import com.daldalix.cuponescaner.commons.dto.sorteo.DrawLoader;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoInfo;

public class DrawSummary implements DrawLoader {

    private String drawId;
    private String amount;
    private String category;
    private String ticket;
    private String series;
    private String number;
    private String status;

    @Override
    public void load(Object o) {
        // o must be a SorteoInfo, otherwise ClassCastException; null fails at getNombre. Each call
        // overwrites all seven fields from the getters paired below.
        SorteoInfo info = (SorteoInfo) o;
        this.drawId = info.getNombre();
        this.category = info.getDia();
        this.ticket = info.getUrl();
        this.amount = info.getMes();
        this.number = info.getAnio();
        this.series = info.getBote();
        this.status = info.getCombinacion();
    }

    public String getDrawId() {
        return this.drawId;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getTicket() {
        return ticket;
    }

    public String getNumber() {
        return number;
    }

    public String getStatus() {
        return this.status;
    }
}
