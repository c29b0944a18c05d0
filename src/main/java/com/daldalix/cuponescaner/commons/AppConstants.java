/*
 * Holds app-wide static values: a calendar, a date formatter, Spanish short weekday names, the
 * month codes and draw labels that TicketParser matches scanned text against, and a permission
 * name.
 */
package com.daldalix.cuponescaner.commons;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppConstants {
    /**
     * Taken once when the class loads and never refreshed by this class.
     */
    public static Calendar today = Calendar.getInstance();

    private static final DateFormatSymbols symbolsEspanol = new DateFormatSymbols(new Locale("es"));

    public static SimpleDateFormat ddf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ITALIAN);
    public static boolean ready = false;

    /**
     * The first twelve are the standard abbreviations and the rest are variant spellings. Several
     * of the variants are mapped to a month by TicketParser.monthNumber, for example "0CT" to
     * "10".
     */
    public static final String[] monthCodes={
            "ENE", "FEB", "MAR", "ABR", "MAY", "JUN",
            "JUL", "AGO", "SEP", "OCT","NOV","DIC",
            "0CT","N0V","D1C","JIN","JN","AG0","AS0","A0","AO","AG","AMD","ARO","A80","A60",
    };

    public static final String[]  sorteoLabels={"SORTEO 1","SORTEO 2","SORTEO 3"};

    /**
     * Indexed by the Calendar day constants, with Sunday at 1; index 0 is unused.
     */
    public static final String[] shortWeekdays = symbolsEspanol.getShortWeekdays();

    /**
     * The signature permission the screens' result receivers ask of a sender, so that only this
     * app's lookup services reach them.
     */
    public static final String RESULTS_PERMISSION = "com.daldalix.cuponescaner.permission.RESULTS";

}
