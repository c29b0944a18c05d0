/*
 * Wraps one CuponStatistics passed to StatisticsLoader.load and reads its strings under other
 * names: getAppearancesN returns ocurN and getPercentageN returns ocurNp, for N from 0 to 9,
 * without parsing. Every getter reads through the object that load stored.
 */
package com.daldalix.cuponescaner.commons.dto.estadistica.impl;

import com.daldalix.cuponescaner.commons.dto.estadistica.StatisticsLoader;
import com.daldalix.cuponescaner.commons.dto.estadistica.impl.dto.CuponStatistics;

public class StatisticsData implements StatisticsLoader {

    /**
     * Null until load runs, so any getter called earlier throws NullPointerException.
     */
    private CuponStatistics statistics;

    @Override
    public void load(Object o) {
        // Any other type throws ClassCastException here; the reference is kept, so later changes
        // to the object show through the getters.
        this.statistics = (CuponStatistics) o;
    }

    public String getAppearances0() {
        return statistics.getOcur0();
    }

    public String getPercentage0() {
        return statistics.getOcur0p();
    }

    public String getAppearances1() {
        return statistics.getOcur1();
    }

    public String getPercentage1() {
        return statistics.getOcur1p();
    }

    public String getAppearances2() {
        return statistics.getOcur2();
    }

    public String getPercentage2() {
        return statistics.getOcur2p();
    }

    public String getAppearances3() {
        return statistics.getOcur3();
    }

    public String getPercentage3() {
        return statistics.getOcur3p();
    }

    public String getAppearances4() {
        return statistics.getOcur4();
    }

    public String getPercentage4() {
        return statistics.getOcur4p();
    }

    public String getAppearances5() {
        return statistics.getOcur5();
    }

    public String getPercentage5() {
        return statistics.getOcur5p();
    }

    public String getAppearances6() {
        return statistics.getOcur6();
    }

    public String getPercentage6() {
        return statistics.getOcur6p();
    }

    public String getAppearances7() {
        return statistics.getOcur7();
    }

    public String getPercentage7() {
        return statistics.getOcur7p();
    }

    public String getAppearances8() {
        return statistics.getOcur8();
    }

    public String getPercentage8() {
        return statistics.getOcur8p();
    }

    public String getAppearances9() {
        return statistics.getOcur9();
    }

    public String getPercentage9() {
        return statistics.getOcur9p();
    }
}
