/*
 * Turns a PremioTriplexDto into the amount and description the screens read: load copies the c1
 * euros and c1 message into them.
 */
package com.daldalix.cuponescaner.commons.dto.premio.impl;

import com.daldalix.cuponescaner.commons.dto.premio.PrizeLoader;
import com.daldalix.cuponescaner.commons.dto.premio.impl.dto.PremioTriplexDto;

public class PremioTriplex implements PrizeLoader {

    private String amount;
    private String description;

    @Override
    public void load(Object o) {
        // The first combination is the one the boleto carries (comb1).
        PremioTriplexDto premio = (PremioTriplexDto) o;
        this.amount = premio.getEurosC1();
        this.description = premio.getMensajeC1();
    }

    public String getAmount() {
        return this.amount;
    }

    public String getDescription() {
        return this.description;
    }
}
