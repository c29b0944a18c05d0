/*
 * Fetches a SUPERONCE draw result as XML from a remote endpoint and copies it into a ResultDto
 * using the DOM parser. parse picks one of two hosts from AppConstants.ready, appends the caller's
 * query and parses the response into a Document. It then walks the root's children: each boleto,
 * premio and sorteo element becomes a DTO appended to the matching list, and codigo and mensaje
 * are stored directly on the result. Unknown element names at either level are ignored. Any
 * exception ends the walk early, including the one thrown on purpose for a prize error message.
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
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoAltDto;
import com.daldalix.cuponescaner.commons.dto.premio.impl.dto.PremioDto;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoExtra;
import com.daldalix.cuponescaner.commons.ennum.TipoCategoria;

public class SuperDomParser {

    /**
     * query is appended unchanged after "?", so the caller must pass a ready-made query string.
     * This never returns null: any failure returns the result as filled so far, with codigo
     * "0001".
     */
    public static ResultDto parse(String query) {
        // A fresh factory is created on every call, so parse keeps no shared parser state and
        // separate calls do not touch the same factory.
        DocumentBuilderFactory factory = DocumentBuilderFactory
                .newInstance();
        // The category is fixed here, before any network work, so even a result returned from the
        // catch block carries SUPERONCE.
        ResultDto resultDto = new ResultDto(TipoCategoria.SUPERONCE);

        try {
            // The host depends only on the static flag AppConstants.ready, which is read once per
            // call.
            String site = (AppConstants.ready) ? "https://draw-results-0.example" : "https://draw-results.example";
            // Generamos la URL de conexión al servidor
            URL url = new URL(site + "/.doSuper?".concat(query));
            Log.i("ParseDomSuper.parse()", "URL: " + url);

            // Opening the connection sends nothing yet; the request goes out when getInputStream
            // is called below.
            URLConnection urlConnection = url.openConnection();

            // Iniciamos el parser DOM
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Obtenemos un documento con el flujo XML del servidor
            Document doc;
            // try-with-resources closes the stream once parsing ends, even when builder.parse
            // throws; that exception then reaches the outer catch.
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
            // Only children at odd positions 1, 3, 5 are examined, which fits a layout where
            // whitespace text nodes and elements alternate. For five children (text, boleto, text,
            // codigo, text) the loop reads items 1 and 3 and stops when i reaches 5.
            while (i < NodosBase.getLength()) {
                nodoIesimo = NodosBase.item(i);
                NodeList nodosValores = nodoIesimo.getChildNodes();

                // Each boleto child becomes one BoletoAltDto, which is added even when none of its
                // fields appear. combinacion goes to setNumber and apuesta goes to setValue.
                if ("boleto".equals(nodoIesimo.getNodeName())) {
                    BoletoAltDto boleto = new BoletoAltDto();
                    // The inner loop uses the same odd-index stride as the outer one, starting at
                    // 1.
                    int j = 1;
                    Node nodoJesimo;
                    while (j < nodosValores.getLength()) {
                        nodoJesimo = nodosValores.item(j);
                        String nodeName = nodoJesimo.getNodeName();
                        switch (nodeName) {
                            case "fecha":
                                boleto.setFecha(TicketParser.getNodeText(nodoJesimo));
                                break;
                            case "combinacion":
                                boleto.setNumber(TicketParser.getNodeText(nodoJesimo));
                                break;
                            case "apuesta":
                                boleto.setValue(TicketParser.getNodeText(nodoJesimo));
                                break;
                        }
                        j = j + 2;
                    }
                    resultDto.getBoletos().add(boleto);
                } else if ("premio".equals(nodoIesimo.getNodeName())) {
                    PremioDto premio = new PremioDto();
                    int j = 1;
                    Node nodoJesimo;
                    while (j < nodosValores.getLength()) {
                        nodoJesimo = nodosValores.item(j);
                        String nodeName = nodoJesimo.getNodeName();
                        if (nodeName.equals("euros")) {
                            premio.setEuros(TicketParser.getNodeText(nodoJesimo));
                        } else if (nodeName.equals("mensaje")) {
                            // A mensaje of exactly "Error sorteo entrada" aborts the whole parse.
                            // This premio is never added, and the catch overwrites any codigo
                            // already read with "0001". Boletos and sorteos collected earlier stay
                            // in the result.
                            if ("Error sorteo entrada".equals(TicketParser.getNodeText(nodoJesimo))) {
                                throw new Exception();
                            } else {
                                premio.setMensaje(TicketParser.getNodeText(nodoJesimo));
                            }
                        }
                        j = j + 2;
                    }
                    // The premio is appended only after all of its children are read, so a thrown
                    // error leaves no half-filled premio in the list.
                    resultDto.getPremios().add(premio);
                } else if ("sorteo".equals(nodoIesimo.getNodeName())) {
                    // A sorteo takes producto, fecha, diaSemana and combinacionGanadora; any other
                    // child name is ignored by the switch.
                    SorteoExtra sorteo = new SorteoExtra();
                    int j = 1;
                    Node nodoJesimo;
                    while (j < nodosValores.getLength()) {
                        nodoJesimo = nodosValores.item(j);
                        switch (nodoJesimo.getNodeName()) {
                            case "producto":
                                sorteo.setProducto(TicketParser.getNodeText(nodoJesimo));
                                break;
                            case "fecha":
                                sorteo.setFecha(TicketParser.getNodeText(nodoJesimo));
                                break;
                            case "diaSemana":
                                sorteo.setDiaSemana(TicketParser.getNodeText(nodoJesimo));
                                break;
                            case "combinacionGanadora":
                                sorteo.setCombinacionGanadora(TicketParser.getNodeText(nodoJesimo));
                                break;
                        }
                        j = j + 2;
                    }
                    resultDto.getSorteos().add(sorteo);
                } else if ("codigo".equals(nodoIesimo.getNodeName())) {
                    // If several codigo elements appear, the last one read wins, unless a later
                    // exception replaces it with "0001".
                    resultDto.setCodigo(TicketParser.getNodeText(nodoIesimo));
                } else if ("mensaje".equals(nodoIesimo.getNodeName())) {
                    // Only the first child's value is used. An empty mensaje element has no first
                    // child, so the next line throws and the catch marks the result with "0001".
                    Node text = nodoIesimo.getFirstChild();
                    resultDto.setMensaje((text.getNodeValue()));
                }
                i = i + 2;
            }
        } catch (Exception e) {
            // Every failure is collapsed into this one code: network errors, malformed XML,
            // missing nodes and the prize error message. The exception itself is dropped.
            resultDto.setCodigo("0001");
        }
        return resultDto;
    }

}
