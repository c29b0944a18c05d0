/*
 * Fetches a TRIPLEX draw result as XML and maps it into a ResultDto, in the same request, parse
 * and walk sequence as the SUPERONCE parser. A ticket's fecha and comb1 become a BoletoBasicDto. A
 * premio holds a paired euro amount and message for c1 and for t. A sorteo stores dia, fecha and
 * three separate numbers. The top-level codigo and mensaje go straight onto the result. Any
 * exception stops the walk and returns the partial result.
 */
package com.daldalix.cuponescaner.launcher.parser;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.daldalix.cuponescaner.commons.AppConstants;
import com.daldalix.cuponescaner.commons.TicketParser;
import com.daldalix.cuponescaner.commons.dto.ResultDto;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoBasicDto;
import com.daldalix.cuponescaner.commons.dto.premio.impl.dto.PremioTriplexDto;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoResumen;
import com.daldalix.cuponescaner.commons.ennum.TipoCategoria;

public class TriplexDomParser {

    /**
     * query is appended unchanged after "?", so the caller must pass a ready-made query string.
     * This never returns null: any failure returns whatever was parsed so far, marked with codigo
     * "0001".
     */
    public static ResultDto parse(String query) {
        // The factory lives only for this call, so no parser configuration is shared between
        // invocations.
        DocumentBuilderFactory factory = DocumentBuilderFactory
                .newInstance();
        // TRIPLEX is set at construction, so the category is present whether parse finishes or
        // fails.
        ResultDto resultDto = new ResultDto(TipoCategoria.TRIPLEX);

        try {
            // Only the static AppConstants.ready flag chooses between the two hosts; the rest of
            // the URL comes from the caller's query.
            String site = (AppConstants.ready) ? "https://draw-results-0.example" : "https://draw-results.example";
            // Generamos la URL de conexión al servidor
            URL url = new URL(site + "/.doTriplex?".concat(query));
            Log.i("ParseDomTriplex.parse()", "URL: " + url);

            // No request is made yet; the connection is established when the input stream is
            // requested.
            URLConnection urlConnection = url.openConnection();

            // Iniciamos el parser DOM
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Obtenemos un documento con el flujo XML del servidor
            Document doc;
            // The stream is closed after parsing regardless of outcome. A read or parse failure
            // propagates to the catch at the end of the method.
            try (InputStream is = urlConnection.getInputStream()) {
                doc = builder.parse(is);
            }
            // Accedemos al elemento raiz del documento
            Element raiz = doc.getDocumentElement();
            // Obtenemos el listado de elementos hijo del elemento raiz
            NodeList NodosBase = raiz.getChildNodes();
            // Recorremos y procesamos el listado de nodos padres
            // (se avanza de dos en dos para saltar los nodos de texto intermedios)
            int i = 1;
            Node nodoIesimo;
            // The stride of two reads positions 1, 3, 5 and so on. With seven children, the loop
            // visits items 1, 3 and 5, and exits at i = 7.
            while (i < NodosBase.getLength()) {
                nodoIesimo = NodosBase.item(i);
                // obtenemos el valor de cada concepto
                NodeList nodosValores = nodoIesimo.getChildNodes();

                // A boleto keeps only fecha and comb1, and comb1 is stored through setValue. Other
                // child names are skipped, and the DTO is added even if empty.
                if ("boleto".equals(nodoIesimo.getNodeName())) {
                    BoletoBasicDto boleto = new BoletoBasicDto();
                    int j = 1;
                    Node nodoJesimo;
                    // Like the outer loop, this one reads only odd positions among the element's
                    // children.
                    while (j < nodosValores.getLength()) {
                        nodoJesimo = nodosValores.item(j);
                        String nodeName = nodoJesimo.getNodeName();
                        switch (nodeName) {
                            case "fecha":
                                boleto.setFecha(TicketParser.getNodeText(nodoJesimo));
                                break;
                            case "comb1":
                                boleto.setValue(TicketParser.getNodeText(nodoJesimo));
                                break;
                        }
                        j = j + 2;
                    }
                    resultDto.getBoletos().add(boleto);
                } else if ("premio".equals(nodoIesimo.getNodeName())) {
                    PremioTriplexDto premio = new PremioTriplexDto();
                    int j = 1;
                    Node nodoJesimo;
                    while (j < nodosValores.getLength()) {
                        nodoJesimo = nodosValores.item(j);
                        // A premio carries two amount/message pairs. euros_c1 and mensaje_c1 form
                        // one pair, and euros_t and mensaje_t form the other.
                        switch (nodoJesimo.getNodeName()) {
                            case "euros_c1":
                                premio.setEurosC1(TicketParser.getNodeText(nodoJesimo));
                                break;
                            case "mensaje_c1":
                                // The abort check applies only to mensaje_c1. Text equal to "Error
                                // sorteo entrada" stops parsing, so this premio is not added and
                                // codigo becomes "0001". An identical mensaje_t is stored as a
                                // normal message.
                                if ("Error sorteo entrada".equals(TicketParser.getNodeText(nodoJesimo))) {
                                    throw new Exception();
                                } else {
                                    premio.setMensajeC1(TicketParser.getNodeText(nodoJesimo));
                                }
                                break;
                            case "euros_t":
                                premio.setEurosT(TicketParser.getNodeText(nodoJesimo));
                                break;
                            case "mensaje_t":
                                premio.setMensajeT(TicketParser.getNodeText(nodoJesimo));
                                break;
                        }
                        j = j + 2;
                    }
                    // The premio is appended only after its loop completes, so an abort never
                    // leaves a partly filled premio in the list.
                    resultDto.getPremios().add(premio);
                } else if ("sorteo".equals(nodoIesimo.getNodeName())) {
                    // SorteoResumen receives dia, fecha and the three numbers num1, num2 and num3
                    // as separate text fields.
                    SorteoResumen sorteo = new SorteoResumen();
                    int j = 1;
                    Node nodoJesimo;
                    while (j < nodosValores.getLength()) {
                        nodoJesimo = nodosValores.item(j);
                        switch (nodoJesimo.getNodeName()) {
                            case "dia":
                                sorteo.setDia(TicketParser.getNodeText(nodoJesimo));
                                break;
                            case "fecha":
                                sorteo.setFecha(TicketParser.getNodeText(nodoJesimo));
                                break;
                            case "num1":
                                sorteo.setNum1(TicketParser.getNodeText(nodoJesimo));
                                break;
                            case "num2":
                                sorteo.setNum2(TicketParser.getNodeText(nodoJesimo));
                                break;
                            case "num3":
                                sorteo.setNum3(TicketParser.getNodeText(nodoJesimo));
                                break;
                        }
                        j = j + 2;
                    }
                    resultDto.getSorteos().add(sorteo);
                } else if ("codigo".equals(nodoIesimo.getNodeName())) {
                    // A later codigo element replaces an earlier one. The catch block can still
                    // overwrite this value with "0001".
                    resultDto.setCodigo(TicketParser.getNodeText(nodoIesimo));
                } else if ("mensaje".equals((nodoIesimo.getNodeName()))) {
                    // The value comes from the first child node only. An empty mensaje element
                    // yields no child, which makes the next call throw and routes the result to
                    // the "0001" path.
                    Node text = nodoIesimo.getFirstChild();
                    resultDto.setMensaje(text.getNodeValue());
                }
                i = i + 2;
            }
        } catch (Exception e) {
            // All failure causes map to this single code, and the partially filled result is still
            // returned.
            resultDto.setCodigo("0001");
        }
        return resultDto;
    }

}
