/*
 * Copies one SorteoInfo into fields with different names: drawId from nombre, category from dia,
 * product from url, winningNumber from numero, series from serie, additionalNumbers from bote and
 * status from combinacion.
 */
package com.daldalix.cuponescaner.commons.dto.sorteo.impl;

import com.daldalix.cuponescaner.commons.dto.sorteo.DrawLoader;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoInfo;

public class DrawSummary implements DrawLoader {

    private String drawId;
    private String winningNumber;
    private String category;
    private String product;
    private String additionalNumbers;
    private String series;
    private String status;

    @Override
    public void load(Object o) {
        // Any other type throws ClassCastException here, and each successful load overwrites all
        // seven fields.
        SorteoInfo info = (SorteoInfo) o;
        this.drawId = info.getNombre();
        this.category = info.getDia();
        this.product = info.getUrl();
        this.winningNumber = info.getNumero();
        this.series = info.getSerie();
        this.additionalNumbers = info.getBote();
        this.status = info.getCombinacion();
    }

    public String getDrawId() {
        return this.drawId;
    }

    public String getWinningNumber() {
        return this.winningNumber;
    }

    public String getProduct() {
        return product;
    }

    public String getSeries() {
        return series;
    }

    public String getStatus() {
        return this.status;
    }
}
