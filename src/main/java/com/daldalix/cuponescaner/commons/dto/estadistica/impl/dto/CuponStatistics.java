/*
 * Holder of strings filled one by one through its setters and read through the ocurN and ocurNp
 * getters, which StatisticsData calls. Values are stored exactly as given: nothing parses them,
 * checks their range or ties a count to its percentage, and a field never set stays null.
 */
package com.daldalix.cuponescaner.commons.dto.estadistica.impl.dto;

/**
 * Reintegro statistics of one draw type: appearances (ocurN) and percentage (ocurNp) of each
 * reintegro 0 to 9, and the total of draws counted.
 */
public class CuponStatistics {

    private String ocur0;
    /**
     * Each percentage is stored apart from its count, so nothing here ensures that the two agree
     * or that the ten percentages add up to the total.
     */
    private String ocur0p;
    private String ocur1;
    private String ocur1p;
    private String ocur2;
    private String ocur2p;
    private String ocur3;
    private String ocur3p;
    private String ocur4;
    private String ocur4p;
    private String ocur5;
    private String ocur5p;
    private String ocur6;
    private String ocur6p;
    private String ocur7;
    private String ocur7p;
    private String ocur8;
    private String ocur8p;
    private String ocur9;
    private String ocur9p;
    private String total;

    /**
     * Each getter returns the stored string as it is, or null before its setter has run.
     */
    public String getOcur0() {
        return ocur0;
    }

    public String getOcur0p() {
        return ocur0p;
    }

    public String getOcur1() {
        return ocur1;
    }

    public String getOcur1p() {
        return ocur1p;
    }

    public String getOcur2() {
        return ocur2;
    }

    public String getOcur2p() {
        return ocur2p;
    }

    public String getOcur3() {
        return ocur3;
    }

    public String getOcur3p() {
        return ocur3p;
    }

    public String getOcur4() {
        return ocur4;
    }

    public String getOcur4p() {
        return ocur4p;
    }

    public String getOcur5() {
        return ocur5;
    }

    public String getOcur5p() {
        return ocur5p;
    }

    public String getOcur6() {
        return ocur6;
    }

    public String getOcur6p() {
        return ocur6p;
    }

    public String getOcur7() {
        return ocur7;
    }

    public String getOcur7p() {
        return ocur7p;
    }

    public String getOcur8() {
        return ocur8;
    }

    public String getOcur8p() {
        return ocur8p;
    }

    public String getOcur9() {
        return ocur9;
    }

    public String getOcur9p() {
        return ocur9p;
    }

    /**
     * Each setter keeps the string it gets, with no trimming or check; passing null clears the
     * field.
     */
    public void setOcur0(String ocur0) {
        this.ocur0 = ocur0;
    }

    public void setOcur0p(String ocur0p) {
        this.ocur0p = ocur0p;
    }

    public void setOcur1(String ocur1) {
        this.ocur1 = ocur1;
    }

    public void setOcur1p(String ocur1p) {
        this.ocur1p = ocur1p;
    }

    public void setOcur2(String ocur2) {
        this.ocur2 = ocur2;
    }

    public void setOcur2p(String ocur2p) {
        this.ocur2p = ocur2p;
    }

    public void setOcur3(String ocur3) {
        this.ocur3 = ocur3;
    }

    public void setOcur3p(String ocur3p) {
        this.ocur3p = ocur3p;
    }

    public void setOcur4(String ocur4) {
        this.ocur4 = ocur4;
    }

    public void setOcur4p(String ocur4p) {
        this.ocur4p = ocur4p;
    }

    public void setOcur5(String ocur5) {
        this.ocur5 = ocur5;
    }

    public void setOcur5p(String ocur5p) {
        this.ocur5p = ocur5p;
    }

    public void setOcur6(String ocur6) {
        this.ocur6 = ocur6;
    }

    public void setOcur6p(String ocur6p) {
        this.ocur6p = ocur6p;
    }

    public void setOcur7(String ocur7) {
        this.ocur7 = ocur7;
    }

    public void setOcur7p(String ocur7p) {
        this.ocur7p = ocur7p;
    }

    public void setOcur8(String ocur8) {
        this.ocur8 = ocur8;
    }

    public void setOcur8p(String ocur8p) {
        this.ocur8p = ocur8p;
    }

    public void setOcur9(String ocur9) {
        this.ocur9 = ocur9;
    }

    public void setOcur9p(String ocur9p) {
        this.ocur9p = ocur9p;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
