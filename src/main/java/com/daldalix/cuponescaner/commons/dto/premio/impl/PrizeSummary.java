/*
 * Keeps only the ticket, code and amount of a PremioDto, a reduced prize record.
 */
package com.daldalix.cuponescaner.commons.dto.premio.impl;

import com.daldalix.cuponescaner.commons.dto.premio.PrizeLoader;
import com.daldalix.cuponescaner.commons.dto.premio.impl.dto.PremioDto;

public class PrizeSummary implements PrizeLoader {

    private String code;
    private String ticket;
    private String amount;

    @Override
    public void load(Object o) {
        // A non-PremioDto argument throws ClassCastException at this cast, so earlier values stay
        // intact.
        PremioDto premio = (PremioDto) o;
        this.ticket = premio.getTicket();
        this.code = premio.getCode();
        this.amount = premio.getAmount();
    }

    public String getCode() {
        return this.code;
    }

    public String getAmount() {
        return this.amount;
    }
}
