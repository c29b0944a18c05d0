/*
 * Reads ticket and draw data out of strings: fixed-offset slices of a 24-character ticket code or
 * a 6-character date code, and fields from recognized TextBlock text. Most TextBlock methods come
 * in pairs. A predicate such as isSorteoBlock, hasNumericSerieBefore or isSorteoLine checks that a
 * block has a given shape, and the matching extractor slices it at fixed positions and throws on
 * other shapes, so callers test first. normalizeDigits and normalizeSorteoText map look-alike
 * characters before parsing. monthNumber turns month abbreviations and their variants into
 * two-digit months, and monthName turns those back into Spanish names for display.
 */
package com.daldalix.cuponescaner.commons;

import com.daldalix.cuponescaner.activity.MainActivity;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawDispatcher;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawSummary;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoInfo;
import com.google.android.gms.vision.text.TextBlock;

import java.util.Arrays;
import java.util.Calendar;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TicketParser {
    /**
     * Only a 24-character input is read. Characters 10 to 15 are split into pairs, so "070512"
     * there gives "07 - 05 - 12". Any other length gives an empty string, and null throws.
     */
    public static String formatDate(String ticketInfo) {
        String date = "";
        String fecha;
        if (isFullTicketText(ticketInfo)) {
            fecha = ticketInfo.substring(10, 16);
            date = fecha.substring(0, 2) + " - " + fecha.substring(2, 4) + " - "
                    + fecha.substring(4, 6);
        }
        return date;

    }

    /**
     * Only a 6-character code is read: the day comes from characters 0 and 1 and the month name
     * from 2 and 3, so "070512" gives "07 Mayo". Any other length gives an empty string.
     */
    public static String formatDayMonth(String ticketInfo) {
        String date = "";
        String fecha;
        if (isDateCode(ticketInfo)) {
            fecha = ticketInfo.substring(0, 2).concat(" ")
                    .concat(monthName(ticketInfo.substring(2, 4)));
            date = fecha;
        }
        return date;

    }

    /**
     * In the 24-character layout, characters 16 to 20 are the five-digit number and 21 to 23 are
     * the series. Other lengths give an empty string.
     */
    public static String extractTicketNumber(String input) {
        return isFullTicketText(input) ? input.substring(16, 21) : "";
    }

    public static String extractTicketSeries(String input) {
        return isFullTicketText(input) ? input.substring(21, 24) : "";
    }

    public static String getNodeText(Node node) {
        StringBuilder buffer = new StringBuilder();
        NodeList n = node.getChildNodes();
        for (int i = 0; i < n.getLength(); i++) {
            Node cn = n.item(i);
            // Appends getNodeValue of direct children only. A child with no value, such as an
            // element, adds nothing.
            if (cn.getNodeValue() != null) buffer.append(cn.getNodeValue());
        }
        return buffer.toString();
    }

    /**
     * Subtracts one month from now and returns true unless that moment is before ticketDate, so a
     * ticket exactly one month old counts as old.
     */
    public static boolean isAtLeastAMonthOld(Calendar ticketDate) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        return !cal.before(ticketDate);
    }

    private static String monthName(String value) {
        // Defaults to Enero, so "01" and any unmatched value, such as "13", give Enero.
        String out = "Enero";
        switch (value) {
            case "02": {
                out = "Febrero";
                break;
            }
            case "03": {
                out = "Marzo";
                break;
            }
            case "04": {
                out = "Abril";
                break;
            }
            case "05": {
                out = "Mayo";
                break;
            }
            case "06": {
                out = "Junio";
                break;
            }
            case "07": {
                out = "Julio";
                break;
            }
            case "08": {
                out = "Agosto";
                break;
            }
            case "09": {
                out = "Septiembre";
                break;
            }
            case "10": {
                out = "Octubre";
                break;
            }
            case "11": {
                out = "Noviembre";
                break;
            }
            case "12": {
                out = "Diciembre";
                break;
            }
        }
        return out;
    }

    public static String monthNameLegacy(String input) {
        int smallMobile = 799;
        // Screens wider than 799 get the capitalized full names from monthName. Narrower ones get
        // lowercase names, shortened for months 09 to 12, so "10" gives "octbre".
        if (smallMobile < MainActivity.screenWidth) {
            return monthName(input);
        }
        String out = "enero";
        switch (input) {
            case "02": {
                out = "febrero";
                break;
            }
            case "03": {
                out = "marzo";
                break;
            }
            case "04": {
                out = "abril";
                break;
            }
            case "05": {
                out = "mayo";
                break;
            }
            case "06": {
                out = "junio";
                break;
            }
            case "07": {
                out = "julio";
                break;
            }
            case "08": {
                out = "agosto";
                break;
            }
            case "09": {
                out = "setbre";
                break;
            }
            case "10": {
                out = "octbre";
                break;
            }
            case "11": {
                out = "novbre";
                break;
            }
            case "12": {
                out = "dicbre";
                break;
            }
        }
        return out;
    }

    private static String monthNumber(String month) {
        // Defaults to "01", which covers ENE and any unknown text. Variants map like the standard
        // code: "JIN" gives "06" and "A0" gives "08".
        String out = "01";
        switch (month) {
            case "FEB": {
                out = "02";
                break;
            }
            case "MAR": {
                out = "03";
                break;
            }
            case "ABR": {
                out = "04";
                break;
            }
            case "MAY": {
                out = "05";
                break;
            }
            case "JUN":
            case "JIN":
            case "JN": {
                out = "06";
                break;
            }
            case "JUL": {
                out = "07";
                break;
            }
            case "AGO":
            case "AG":
            case "AO":
            case "A60":
            case "A80":
            case "AG0":
            case "AS0":
            case "AMD":
            case "ARO":
            case "A0": {
                out = "08";
                break;
            }
            case "SEP": {
                out = "09";
                break;
            }
            case "OCT":
            case "DCT":
            case "0CT": {
                out = "10";
                break;
            }
            case "NOV":
            case "NDV":
            case "N0V": {
                out = "11";
                break;
            }
            case "DIC":
            case "D1C": {
                out = "12";
                break;
            }
        }
        return out;
    }

    private static boolean isFullTicketText(String ticketInfo) {
        return ticketInfo.length() == 24;
    }

    private static boolean isDateCode(String ticketInfo) {
        return ticketInfo.length() == 6;
    }

    private static String normalizeDigits(String value) {
        // Maps O, o and D to 0 and drops ! and line breaks, so "1O2D!" becomes "1020". The
        // patterns hold no regex metacharacters, so replaceAll acts literally here.
        return value.replaceAll("O", "0").replaceAll("o", "0").replaceAll("D", "0")
                .replaceAll("!", "").replaceAll("\n", "");
    }

    private static String normalizeSorteoText(String value) {
        String out = value.replaceAll("SORTE0", "SORTEO").replaceAll("S0RTE0", "SORTEO");
        out = out.replaceAll("S0RTEO", "SORTEO");
        out = out.replaceAll("SCRIEO", "SORTEO").replaceAll("SORIED", "SORTEO");
        out = out.replaceAll("SCRITEO", "SORTEO").replaceAll("SCRIED", "SORTEO")
                .replaceAll("SLRIED", "SORTEO");
        out = out.replaceAll("STRTED", "SORTEO").replaceAll("SORTED", "SORTEO")
                .replaceAll("SDRTED", "SORTEO");
        out = out.replaceAll("SDRTEO", "SORTEO").replaceAll("SURIEO", "SORTEO")
                .replaceAll("SCRTEO", "SORTEO");
        // Runs after the SORTED replacement above; if it ran first, "SORTED" would become
        // "SSORTEO".
        out = out.replaceAll("ORTED", "SORTEO").replaceAll("SCRTED", "SORTEO")
                .replaceAll("SURTED", "SORTEO");
        out = out.replaceAll("CEL", "DEL").replaceAll("LEL", "DEL").replaceAll("DE ", "DEL");
        out = out.replaceAll("CEH", "DEL");
        return out;
    }

    /**
     * Expects fecha as "Fecha: " plus a 6-character code, then " Tipo: " and the type, and numero
     * as "Numero Premiado: " plus five digits, optionally followed by the series and extra
     * numbers. For example, "Fecha: 070512 Tipo: Diario" sets nombre "070512" and url "Diario".
     * Without "\nSerie: ", the series and combination are not set.
     */
    public static SorteoInfo parseTicket(String fecha, String numero) {
        SorteoInfo sorteoActual = new SorteoInfo();
        fecha = fecha.replace("Fecha: ", "");
        sorteoActual.setNombre(fecha.substring(0, 6));
        fecha = fecha.replace(" Tipo: ", "");
        fecha = fecha.replace(sorteoActual.getNombre(), "");
        fecha = fecha.substring(0, fecha.length());
        sorteoActual.setUrl(fecha); //Cuponazo

        numero = numero.replace("Numero Premiado: ", ""); //Numero Premiado: #####
        sorteoActual.setNumero(numero.substring(0, 5));
        if (numero.contains("\nSerie: ")) {
            // Removes every occurrence of the number. E.g. "12345\nSerie: 678\nNum Adicionales: 9"
            // gives serie "678" and combinacion "9", the text after the series.
            numero = numero.replace(sorteoActual.getNumero(), "");//Serie: ###
            numero = numero.replace("\nSerie: ", "");//Serie: ###
            sorteoActual.setSerie(numero.substring(0, 3));
            if (numero.contains("\nNum Adicionales: ")) {
                sorteoActual.setCombinacion(numero.substring(3).replace("\nNum Adicionales: ", ""));
            }
        }
        return sorteoActual;

    }

    public static String describeSorteoInfo(DrawSummary sorteoActivo) {
        // A result with no draw gives no draw details.
        if (sorteoActivo == null) return "";
        String detailPrefix = " en el sorteo de tipo ";
        String detailMiddle = " del día ";

        String detailText = detailPrefix + sorteoActivo.getProduct() + detailMiddle;

        // getDrawId must start with ddMM. E.g. tipo "Diario" and fecha "150324" give " en el sorteo
        // de tipo Diario del día 15 de Marzo", with a leading space for appending.
        detailText = detailText + sorteoActivo.getDrawId().substring(0, 2)
                + " de " + TicketParser.monthName(sorteoActivo.getDrawId().substring(2, 4));
        return detailText;
    }

    /**
     * Builds the same text as describeSorteoInfo from getGame, but with no null check, so a null
     * sorteoDto throws.
     */
    public static String describeSorteoSummary(DrawDispatcher sorteoDto) {
        String detailPrefix = " en el sorteo de tipo ";
        String detailMiddle = " del día ";

        String detailText = detailPrefix + sorteoDto.getGame() + detailMiddle;

        detailText = detailText + sorteoDto.getDrawId().substring(0, 2)
                + " de " + TicketParser.monthName(sorteoDto.getDrawId().substring(2, 4));
        return detailText;
    }

    /**
     * Takes the five characters ending one before "SERIE", so "12345 SERIE 678" gives "12345".
     * Check with hasNumericSerieBefore first, because a SERIE too near the start throws.
     */
    public static String extractNumberBeforeSerie(TextBlock value) {
        String newElement = value.getValue();
        return normalizeDigits(newElement.substring(newElement.indexOf("SERIE") - 6, newElement.indexOf("SERIE") - 1));
    }

    /**
     * For the "SERIE 678 12345" form, characters 10 to 14 after the start of SERIE give "12345".
     * hasNumericSerieAfter checks the same slice.
     */
    public static String extractNumberAfterSerie(TextBlock value) {
        String newElement = value.getValue();
        return normalizeDigits(newElement.substring(newElement.indexOf("SERIE") + 10, newElement.indexOf("SERIE") + 15));
    }

    /**
     * Removes spaces after normalizeDigits and requires the result to parse as a number. It then
     * puts a space after each pair except at the end, so "0512233145" gives "05 12 23 31 45".
     * Every group but the last must be two digits and, from the second on, greater than the one
     * before. "0512102030" fails at 10 and gives an empty string, as does any exception.
     */
    public static String spacedNumbers(String val) {
        String input = "";
        String out = "";
        try {
            input = normalizeDigits(val);
            input=input.replace(" ", "");
            Double.parseDouble(input);
            // For example, "12345" gives "12 34 5", and the loop never checks the lone last digit.
            out = input.replaceAll("..(?!$)", "$0 ");
            String strNums[] = out.split(" ");
            int lastNum = Integer.parseInt(strNums[0]);
            for (int i = 0; i < strNums.length - 1; i++) {
                if (strNums[i].length() != 2) {
                    return "";
                } else {
                    if (i > 0) {
                        int currNum = Integer.parseInt(strNums[i]);
                        if (lastNum < currNum) {
                            lastNum = currNum;
                        } else {
                            return "";
                        }
                    }
                }
            }
        } catch (Exception ex) {
            return "";
        }
        return out;
    }

    /**
     * Same steps and result as spacedNumbers. isNumberTicket calls this one, while isNumberBlock
     * and isNumberText call the other.
     */
    public static String spacedNumbersAlt(String val) {
        String input = "";
        String out = "";
        try {
            input = normalizeDigits(val);
            input=input.replace(" ", "");
            Double.parseDouble(input);
            out = input.replaceAll("..(?!$)", "$0 ");
            String strNums[] = out.split(" ");
            int lastNum = Integer.parseInt(strNums[0]);
            for (int i = 0; i < strNums.length - 1; i++) {
                if (strNums[i].length() != 2) {
                    return "";
                } else {
                    if (i > 0) {
                        int currNum = Integer.parseInt(strNums[i]);
                        if (lastNum < currNum) {
                            lastNum = currNum;
                        } else {
                            return "";
                        }
                    }
                }
            }
        } catch (Exception ex) {
            return "";
        }
        return out;
    }

    /**
     * Takes the nine characters that start seven after the first "SORTEO" at or past index 6, the
     * same slice isSorteoBlock checks, and expects "dd MMM yy". For example, "... SORTEO 07 MAY
     * 12" gives "07", "05" and "12" and returns "070512".
     */
    public static String extractSorteoCodeFirst(TextBlock value) {
        String newElement = normalizeSorteoText(value.getValue());
        String[] newElements;
        String sorteo;
        // If no such SORTEO exists, indexOf gives -1 and the slice starts at index 6.
        newElement = newElement.substring(newElement.indexOf("SORTEO", 6) + 7, newElement.indexOf("SORTEO", 6) + 16);
        newElements = newElement.split(" ");
        newElements[1] = TicketParser.monthNumber(newElements[1]);
        sorteo = newElements[0] + newElements[1] + newElements[2];
        return sorteo;
    }

    /**
     * Splits on spaces and reads words 3 to 5 as day, month and year, the shape isSorteoPair
     * accepts. "SORTEO 1 DEL 07 MAY 12" gives "070512", and fewer than six words throws.
     */
    public static String extractSorteoCodeSecond(TextBlock value) {
        String newElement = normalizeSorteoText(value.getValue());
        String[] newElements;
        String sorteo="";
        newElements = newElement.split(" ");
        newElements[4] = TicketParser.monthNumber(newElements[4]);
        sorteo = newElements[3] + newElements[4] + newElements[5];
        return sorteo;
    }

    public static String extractSorteoCodeThird(TextBlock value) {
        // Reads the text as is, without normalizeSorteoText, in the "07 MAY 12" shape that
        // isSorteoLine accepts.
        String newElement = value.getValue();
        String[] newElements;
        String sorteo="";
        newElements = newElement.split(" ");
        newElements[1] = TicketParser.monthNumber(newElements[1]);
        // Joins words 0, 1 and 2, the first date, with word 1 turned into a month number.
        sorteo = newElements[0] + newElements[1] + newElements[2];
        return sorteo;
    }

    /**
     * Characters 6 to 8 after the start of SERIE are the series in both forms, so "12345 SERIE
     * 678" and "SERIE 678 12345" each give "678".
     */
    public static String extractSerieDigits(TextBlock value) {
        String newElement = value.getValue();
        return normalizeDigits(newElement.substring(newElement.indexOf("SERIE") + 6, newElement.indexOf("SERIE") + 9));
    }

    public static String identity(String value) {
        return value;
    }

    /**
     * Returns word 1 after normalization, such as "2" from "SORTEO 2 DEL ...". A single-word text
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String extractSecondWord(TextBlock value){
        String newElement  = normalizeSorteoText(value.getValue());
        String[] newElements = newElement.split(" ");

        return newElements[1];
    }

    /**
     * Accepts text longer than 13 characters that spacedNumbers can split. "05 12 23 31 45" has 14
     * characters and passes.
     */
    public static boolean isNumberBlock(TextBlock numbersBlock) {
        String newElement  = numbersBlock.getValue();
        boolean isNumbers=false;
        if (newElement.length()>13){
            String val = TicketParser.spacedNumbers(newElement);
            isNumbers = (!"".equals(val));
        }
        return  isNumbers;
    }

    public static boolean hasNumericSerieBefore(TextBlock value) {
        String val = value.getValue();
        if (!val.contains("SERIE"))
            return false;
        try {
            // Both slices must parse as integers. A "SERIE" too near either end of the text, as in
            // the "SERIE 678 12345" form, is not this form either.
            String before = normalizeDigits(val.substring(val.indexOf("SERIE") - 6, val.indexOf("SERIE") - 1));
            String after = normalizeDigits(val.substring(val.indexOf("SERIE") + 6, val.indexOf("SERIE") + 9));
            Integer.parseInt(before);
            Integer.parseInt(after);
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            return false;
        }
        return true;
    }

    public static boolean hasNumericSerieAfter(TextBlock value) {
        String val = value.getValue();
        if (!val.contains("SERIE"))
            return false;
        try {
            // Reversed form of hasNumericSerieBefore: the five characters from 10 past SERIE must
            // be the number and characters 6 to 8 the series, as in "SERIE 678 12345".
            String after = normalizeDigits(val.substring(val.indexOf("SERIE") + 10, val.indexOf("SERIE") + 15));
            String before = normalizeDigits(val.substring(val.indexOf("SERIE") + 6, val.indexOf("SERIE") + 9));
            Integer.parseInt(after);
            Integer.parseInt(before);
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            return false;
        }
        return true;
    }

    public static boolean isNumberTicket(TextBlock value) {
        // Same test as isNumberBlock, run through spacedNumbersAlt.
        String newElement  = value.getValue();
        boolean isNumbers=false;
        if (newElement.length()>13){
            String val = TicketParser.spacedNumbersAlt(newElement);
            isNumbers = (!"".equals(val));
        }
        return  isNumbers;
    }

    public static boolean isSorteoBlock(TextBlock sorteoBlock) {
        String newElement  = TicketParser.normalizeSorteoText(sorteoBlock.getValue());
        String sorteo;
        boolean isSorteo = false;
        // The 9 characters after "SORTEO " must be there to be read.
        if (newElement.contains("SORTEO") && newElement.length() >= newElement.indexOf("SORTEO", 6) + 16){
            sorteo = newElement.substring(newElement.indexOf("SORTEO", 6) + 7, newElement.indexOf("SORTEO", 6) + 16);
            isSorteo =  sorteo.length() == 9;
            if (isSorteo){
                // Characters 3 to 5 of the slice must be a known month code, which for "07 MAY 12"
                // is "MAY".
                isSorteo = Arrays.asList(AppConstants.monthCodes).contains(sorteo.substring(sorteo.length() - 6, sorteo.length() - 3));
            }
        }
        return isSorteo;
    }

    public static boolean isSorteoPair(TextBlock sorteoBlock) {
        boolean isPair=false;
        try {
            String newElement = sorteoBlock.getValue();
            // Only texts of 11 to 25 characters are tried. Words 0 and 1 must form a sorteoLabels
            // entry and word 4 a monthCodes entry, as in "SORTEO 1 DEL 07 MAY 12". Too few words
            // throw, and the catch turns that into false.
            if (newElement.length() < 26 && newElement.length() > 10) {
                newElement = normalizeSorteoText(sorteoBlock.getValue());
                String[] newElements = newElement.split(" ");
                String pair = newElements[0] + " " + newElements[1];
                isPair = Arrays.asList(AppConstants.sorteoLabels).contains(pair)
                        && Arrays.asList(AppConstants.monthCodes).contains(newElements[4]);
            }
        }catch (Exception ex){
            isPair=false;
        }

        return isPair;
    }

    public static boolean isSorteoLine(TextBlock sorteoBlock) {
        boolean isDateLine=false;
        try {
            String newElement = sorteoBlock.getValue();
            // Nine characters fit one date, "07 MAY 12", checked by word 1. Nineteen fit two dates
            // joined by a space, "07 MAY 12 14 MAY 12", checked by words 1 and 4.
            if (newElement.length() == 9) {
                String[] newElements = newElement.split(" ");
                isDateLine = Arrays.asList(AppConstants.monthCodes).contains(newElements[1]);
            } else if (newElement.length() == 19) {
                String[] newElements = newElement.split(" ");
                isDateLine = Arrays.asList(AppConstants.monthCodes).contains(newElements[1]) && Arrays.asList(AppConstants.monthCodes).contains(newElements[4]);
            }
        }catch (Exception ex){
            isDateLine=false;
        }

        return isDateLine;
    }

    public static boolean isNumberText(TextBlock matchedText) {
        String newElement  = matchedText.getValue();
        boolean isNumbers=false;
        // Needs more than 4 characters and a line break. normalizeDigits inside spacedNumbers
        // removes the break before splitting, so "05 12\n23 31" passes.
        if (newElement.length()>4 && newElement.contains("\n")){
            String val = TicketParser.spacedNumbers(newElement);
            isNumbers = (!"".equals(val));
        }
        return  isNumbers;
    }
}
