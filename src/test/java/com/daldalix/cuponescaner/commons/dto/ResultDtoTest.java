/*
 * Plain JUnit tests of ResultDto, which keeps lists of boletos, premios and sorteos and shows
 * their entries through typed getters whose mapping depends on the TipoCategoria given to the
 * constructor. Each test fills the lists through their getters and checks which DTO field reaches
 * which accessor. A CUPON result and a JACKPOT result map the same prize fields to different
 * getters. A HISTORICO result gathers all draws, and a result with empty lists returns null.
 */
package com.daldalix.cuponescaner.commons.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.daldalix.cuponescaner.commons.dto.boleto.impl.BoletoDetails;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.BoletoSimple;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoExtendedDto;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoSingleDto;
import com.daldalix.cuponescaner.commons.dto.premio.impl.PrizeDetails;
import com.daldalix.cuponescaner.commons.dto.premio.impl.PrizeSummary;
import com.daldalix.cuponescaner.commons.dto.premio.impl.dto.PremioDto;
import com.daldalix.cuponescaner.commons.dto.premio.impl.dto.PrizeCuponInfo;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawCollector;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawDispatcher;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawSummary;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoInfo;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoNumeros;
import com.daldalix.cuponescaner.commons.ennum.TipoCategoria;
import org.junit.Test;

public class ResultDtoTest {

    @Test
    public void couponResultReachesTheCouponLoaders() {
        ResultDto result = new ResultDto(TipoCategoria.CUPON);
        BoletoExtendedDto boleto = new BoletoExtendedDto();
        boleto.setNumero("12345");
        result.getBoletos().add(boleto);
        PrizeCuponInfo premio = new PrizeCuponInfo();
        premio.setEuros("35");
        premio.setTipoSorteo("Diario");
        premio.setMensajePaga("Paga");
        result.getPremios().add(premio);
        SorteoInfo sorteo = new SorteoInfo();
        sorteo.setFecha("150324");
        sorteo.setProducto("Diario");
        result.getSorteos().add(sorteo);

        // A new CUPON result already reports code "0000" with nothing set.
        assertEquals("0000", result.getCodigo());
        assertEquals("12345", ((BoletoSimple) result.getBoleto()).getNumero());
        PrizeDetails prize = result.getPrize();
        // For a coupon, the amount comes from the euros, the ticket from the draw type and the
        // code from the payment message.
        assertEquals("35", prize.getAmount());
        assertEquals("Diario", prize.getTicket());
        assertEquals("Paga", prize.getCode());
        // getDraw is assigned to DrawSummary here and to DrawDispatcher in the jackpot test, with
        // no cast in either place.
        DrawSummary draw = result.getDraw();
        assertEquals("150324", draw.getDrawId());
        assertEquals("Diario", draw.getProduct());
    }

    @Test
    public void jackpotResultReachesTheGameLoaders() {
        ResultDto result = new ResultDto(TipoCategoria.JACKPOT);
        BoletoSingleDto boleto = new BoletoSingleDto();
        boleto.setNumber("1, 2, 3, 4, 5");
        result.getBoletos().add(boleto);
        PremioDto premio = new PremioDto();
        premio.setEuros("0");
        premio.setMensaje("0 aciertos");
        result.getPremios().add(premio);
        SorteoNumeros sorteo = new SorteoNumeros();
        sorteo.setFecha("150324");
        sorteo.setCombinacion("1, 2, 3, 4, 5");
        sorteo.setEstrellas("6, 7");
        result.getSorteos().add(sorteo);

        // A JACKPOT ticket gives its numbers through getNumber, not through getNumero as the
        // coupon ticket does.
        assertEquals("1, 2, 3, 4, 5", ((BoletoDetails) result.getBoleto()).getNumber());
        PrizeSummary prize = result.getPrize();
        // For a jackpot the mapping is different: the code comes from the euros ("0") and the
        // amount comes from the message.
        assertEquals("0", prize.getCode());
        assertEquals("0 aciertos", prize.getAmount());
        DrawDispatcher draw = result.getDraw();
        assertEquals("1, 2, 3, 4, 5", draw.getNumbers());
        // Stars go to getBonus, and the main combination goes to getNumbers.
        assertEquals("6, 7", draw.getBonus());
        assertEquals("150324", draw.getDrawId());
    }

    @Test
    public void historyCollectsEveryDrawAndEmptyListsGiveNull() {
        ResultDto result = new ResultDto(TipoCategoria.HISTORICO);
        // With the sorteos list still empty, getSorteo returns null.
        assertNull(result.getSorteo());
        result.getSorteos().add(new SorteoInfo());
        result.getSorteos().add(new SorteoInfo());

        // For HISTORICO, getSorteo wraps every added draw, here two, in one DrawCollector instead
        // of returning the first.
        assertEquals(2, ((DrawCollector) result.getSorteo()).getDraws().size());
        // The boletos and premios lists were never filled, so both getters return null.
        assertNull(result.getBoleto());
        assertNull(result.getPremio());
    }
}
