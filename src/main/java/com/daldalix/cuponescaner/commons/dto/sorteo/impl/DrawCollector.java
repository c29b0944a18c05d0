/*
 * Accumulates each loaded SorteoInfo in a list, in call order and keeping duplicates.
 */
package com.daldalix.cuponescaner.commons.dto.sorteo.impl;

import com.daldalix.cuponescaner.commons.dto.sorteo.DrawLoader;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoInfo;
import java.util.ArrayList;
import java.util.List;

public class DrawCollector implements DrawLoader {

    List<SorteoInfo> draws = new ArrayList<>();

    @Override
    public void load(Object o) {
        SorteoInfo draw = (SorteoInfo) o;
        draws.add(draw);
    }

    /**
     * Returns the live list, so changes a caller makes alter the collector's contents.
     */
    public List<SorteoInfo> getDraws() {
        return this.draws;
    }
}
