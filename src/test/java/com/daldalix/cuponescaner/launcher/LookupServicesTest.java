/*
 * Robolectric tests of the launcher IntentServices that the screens start to look up draws and
 * prizes. Each test calls lookup, which builds the intent as a screen would, starts and runs the
 * service, and returns the action of the one broadcast it sent. The results are then read from the
 * static fields that each service fills on its screen class, such as ManualFragment.result or
 * TriplexFragment.resultData. Code "0000" goes with an OK action, and "0001" goes with a missing
 * draw or an error.
 */
package com.daldalix.cuponescaner.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.daldalix.cuponescaner.AppTestSupport;
import com.daldalix.cuponescaner.activity.EscanerActivity;
import com.daldalix.cuponescaner.activity.EstadisticasActivity;
import com.daldalix.cuponescaner.activity.SorteosListActivity;
import com.daldalix.cuponescaner.commons.dto.ResultDto;
import com.daldalix.cuponescaner.commons.dto.estadistica.impl.StatisticsData;
import com.daldalix.cuponescaner.commons.dto.premio.impl.PremioTriplex;
import com.daldalix.cuponescaner.commons.dto.premio.impl.PrizeDetails;
import com.daldalix.cuponescaner.commons.dto.premio.impl.PrizeSummary;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawCollector;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawDispatcher;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawSummary;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoInfo;
import com.daldalix.cuponescaner.commons.ennum.OrigenEscaneo;
import com.daldalix.cuponescaner.fragment.DiaFragment;
import com.daldalix.cuponescaner.fragment.JackpotFragment;
import com.daldalix.cuponescaner.fragment.ManualFragment;
import com.daldalix.cuponescaner.fragment.ScanFragment;
import com.daldalix.cuponescaner.fragment.ScannerFragment;
import com.daldalix.cuponescaner.fragment.Siete39Fragment;
import com.daldalix.cuponescaner.fragment.TriplexFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Each lookup service, started with its screen's extras, against the draws in stubs/resultsserver/draws.txt. */
@RunWith(RobolectricTestRunner.class)
public class LookupServicesTest {

    /**
     * Robolectric's application keeps every broadcast sent through it for the whole test. Since
     * lookup demands exactly one, a test that calls lookup again first empties the list with
     * clearBroadcastIntents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the service as its screen does (extras as name, value pairs) and returns the action it broadcast. */
    private String lookup(Class<?> service, Object... extras) throws Exception {
        Intent intent = new Intent(app, service);
        // Extras alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException.
        // An OrigenEscaneo value goes in through the Serializable overload of putExtra. Any other
        // value must be a String, or the cast throws.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof OrigenEscaneo) intent.putExtra((String) extras[i], (OrigenEscaneo) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        app.startService(intent);
        AppTestSupport.runStartedService();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        return sent.get(0).getAction();
    }

    @Test
    public void cuponFindsThePrizeTheMissingDrawAndAFailureForEachOrigin() throws Exception {
        // ManualFragment: 78213/999 against the Cuponazo of 14-03-25 (48213/027): four digits, 500
        assertEquals("com.daldalix.manual.intent.action.OK", lookup(CuponLauncherIntentService.class,
                "tipo", OrigenEscaneo.MANUAL, "valor", "000000000014032578213999"));
        // The source decides where the result goes: MANUAL fills ManualFragment.result, ESCANER
        // fills ScannerFragment.scanResult and ESCANER_ACTIVITY fills EscanerActivity.scanResult.
        // MANUAL broadcasts under com.daldalix.manual, and both scanner sources broadcast under
        // com.daldalix.escaner.
        assertEquals("0000", ManualFragment.result.getCodigo());
        PrizeDetails prize = ManualFragment.result.getPrize();
        DrawSummary draw = ManualFragment.result.getDraw();
        assertEquals("500", prize.getAmount());
        assertEquals("Cuponazo", prize.getTicket());
        assertEquals("48213", draw.getWinningNumber());
        assertEquals("027", draw.getSeries());
        // The Cuponazo draw id reads day, month, year, so 14 March 2025 is "140325". The triplex
        // fecha for the same day is "250314".
        assertEquals("140325", draw.getDrawId());

        // ScannerFragment: a draw the data file lacks
        shadowOf(app).clearBroadcastIntents();
        assertEquals("com.daldalix.escaner.intent.action.NOBD", lookup(CuponLauncherIntentService.class,
                "tipo", OrigenEscaneo.ESCANER, "valor", "000000000001012512345067"));
        // A draw missing from the data still gives code "0001", the same code as the unreadable
        // code below. Only the action, NOBD or ERROR, tells them apart.
        assertEquals("0001", ScannerFragment.scanResult.getCodigo());

        // EscanerActivity: a code the server cannot read
        shadowOf(app).clearBroadcastIntents();
        assertEquals("com.daldalix.escaner.action.ERROR", lookup(CuponLauncherIntentService.class,
                "tipo", OrigenEscaneo.ESCANER_ACTIVITY, "valor", "0000000000140325ABCDE027"));
        assertEquals("0001", EscanerActivity.scanResult.getCodigo());
    }

    @Test
    public void statisticsCountEachReintegroAndHistoryListsTheLastTenCoupons() throws Exception {
        assertEquals("com.daldalix.estadisticas.intent.action.OK", lookup(EstadisticasLauncherIntentService.class));
        StatisticsData diario = new StatisticsData();
        diario.load(EstadisticasActivity.sharedDto.getDiario().get(0));
        // Diario numbers end in 7, 9, 7, 4, 1
        assertEquals("2", diario.getAppearances7());
        // Two of the five Diario numbers end in 7, so 2 appearances are 2 / 5 = 40 %, written with
        // a decimal comma and two decimals as "40,00".
        assertEquals("40,00", diario.getPercentage7());

        shadowOf(app).clearBroadcastIntents();
        assertEquals("com.daldalix.historico.intent.action.OK", lookup(HistoricoLauncherIntentService.class, "valor", "10"));
        List<SorteoInfo> draws = ((DrawCollector) SorteosListActivity.sorteosData.getSorteo()).getDraws();
        // A valor of "10" asks for ten coupons and ten come back. The first one holds the draw id
        // in getNombre and the game name in getUrl.
        assertEquals(10, draws.size());
        assertEquals("160325", draws.get(0).getNombre());
        assertEquals("Fin de Semana", draws.get(0).getUrl());
        assertEquals("09952", draws.get(0).getNumero());
        assertEquals("061", draws.get(0).getSerie());
    }

    @Test
    public void eachGameFindsItsPrizeAndWinningNumbers() throws Exception {
        // Each row holds the service and the name that both builds the OK action and picks the
        // static result in gameResult. It then holds the extras and the expected prize and winning
        // numbers. Dates go in each service's own form: "140325" for jackpot and super, "20250310"
        // for midia and "250314" for triplex.
        Object[][] cases = {
                // service, action, extras as the screen sends them, prize, winning numbers
                {JackLauncherIntentService.class, "jackpot", new String[]{"fecha", "140325",
                        "combinacion", "05,21,36,01,02", "estrellas", "06,01"}, "16,90", "05, 21, 36, 37, 49"},
                {MiDiaLauncherIntentService.class, "midia", new String[]{"fecha", "20250310", "dia", "23",
                        "mes", "JUL", "anno", "1990", "reint", "07"}, "5000", "23JUL1987"},
                {Siete39LauncherIntentService.class, "siete39", new String[]{"fecha", "100325",
                        "combinacion", "06,12,16,20,01,02,03", "reintegro", "4"}, "20", "06, 12, 16, 20, 22, 32, 34"},
                {SuperLauncherIntentService.class, "super", new String[]{"fecha", "140325",
                        "combinacion", "05,06,07,08,01", "hora", "1", "apuesta", "2"}, "20",
                        "05, 06, 07, 08, 09, 10, 12, 13, 20, 28, 31, 36, 42, 47, 51, 54, 56, 65, 69, 70"},
                {TriplexLauncherIntentService.class, "triplex", new String[]{"fecha", "250314",
                        "numero", "582", "hora", "1"}, "500", "582"},
        };
        for (Object[] c : cases) {
            shadowOf(app).clearBroadcastIntents();
            // Casting c[2] to Object[] hands the String[] over as the varargs array itself. Its
            // items then become the name, value pairs, instead of one String[] value.
            assertEquals("com.daldalix." + c[1] + ".intent.action.OK", lookup((Class<?>) c[0], (Object[]) c[2]));
            ResultDto result = gameResult((String) c[1]);
            assertEquals("0000", result.getCodigo());
            Object prize = result.getPremio();
            // The triplex prize is read with getAmount from PremioTriplex, and every other game's
            // prize is read as a PrizeSummary code. The message names the game whose row failed.
            assertEquals(c[1] + " prize", c[3], prize instanceof PremioTriplex
                    ? ((PremioTriplex) prize).getAmount() : ((PrizeSummary) prize).getCode());
            assertEquals(c[1] + " numbers", c[4], ((DrawDispatcher) result.getSorteo()).getNumbers());
        }
        // Each service keeps its own static result, so after the loop the jackpot and midia
        // results are still there to check fields beyond the numbers.
        DrawDispatcher euro = JackpotFragment.lotteryData.getSorteo();
        assertEquals("06, 12", euro.getBonus());
        assertEquals("102764,90", euro.getThird());
        DrawDispatcher miDia = DiaFragment.sorteoData.getSorteo();
        assertEquals("07", miDia.getReserve());
        assertEquals("31250", miDia.getSecond());
    }

    @Test
    public void aFailedQueryIsAnErrorAndNoNetworkSendsSinDatos() throws Exception {
        // ScanFragment sends an empty hora when no draw was picked
        assertEquals("com.daldalix.super.intent.action.ERROR", lookup(SuperLauncherIntentService.class,
                "fecha", "140325", "combinacion", "05,06,07,08,01", "hora", "", "apuesta", "2"));
        assertEquals("0001", ScanFragment.resultHolder.getCodigo());

        shadowOf(app).clearBroadcastIntents();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The field is cleared first so that the null check below shows that the service, with no
        // active network, broadcasts SIN_DATOS without writing a result.
        TriplexFragment.resultData = null;
        assertEquals("com.daldalix.triplex.intent.action.SIN_DATOS", lookup(TriplexLauncherIntentService.class,
                "fecha", "250314", "numero", "582", "hora", "1"));
        assertNull(TriplexFragment.resultData);
    }

    private static ResultDto gameResult(String game) {
        switch (game) {
            case "jackpot": return JackpotFragment.lotteryData;
            case "midia": return DiaFragment.sorteoData;
            case "siete39": return Siete39Fragment.result;
            case "super": return ScanFragment.resultHolder;
            // The default branch serves "triplex" and any name not listed above.
            default: return TriplexFragment.resultData;
        }
    }
}
