/*
 * Copies ticket, amount, category, description and code from a PrizeCuponInfo into its own fields,
 * overwriting any previous load; getters expose code, amount, description and ticket.
 */
package com.daldalix.cuponescaner.commons.dto.premio.impl;

import com.daldalix.cuponescaner.commons.dto.premio.PrizeLoader;
import com.daldalix.cuponescaner.commons.dto.premio.impl.dto.PrizeCuponInfo;

public class PrizeDetails implements PrizeLoader {

    private String code;
    private String ticket;
    private String amount;
    private String description;
    private String category;

    @Override
    public void load(Object o) {
        // The cast throws ClassCastException for any other type before any field is changed.
        PrizeCuponInfo info = (PrizeCuponInfo) o;
        this.ticket = info.getTicket();
        this.amount = info.getAmount();
        this.category = info.getCategory();
        this.description = info.getDescription();
        this.code = info.getCode();
    }

    public String getCode() {
        return this.code;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getDescription() {
        return description;
    }

    public String getTicket() {
        return ticket;
    }
}
