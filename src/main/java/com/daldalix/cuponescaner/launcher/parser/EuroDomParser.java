/*
 * Fetches a jackpot result document over HTTP for an already encoded query and maps the root's
 * child elements into one ResultDto tagged JACKPOT. parse picks a host from AppConstants.ready,
 * parses the response into a DOM and walks the root's children. boleto, premio and sorteo elements
 * become BoletoSingleDto, PremioDto and SorteoNumeros entries, while codigo and mensaje set fields
 * on the result itself. Leaf texts are read through TicketParser.getNodeText. Any exception stops
 * the walk and sets codigo 0001, keeping the entries added before it.
 */
package com.daldalix.cuponescaner.launcher.parser;

import android.util.Log;

import com.daldalix.cuponescaner.commons.AppConstants;
import com.daldalix.cuponescaner.commons.TicketParser;
import com.daldalix.cuponescaner.commons.dto.ResultDto;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoSingleDto;
import com.daldalix.cuponescaner.commons.dto.premio.impl.dto.PremioDto;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoNumeros;
import com.daldalix.cuponescaner.commons.ennum.TipoCategoria;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only the static parse method; each call builds its own factory, builder and result, so
 * calls share no state.
 */
public class EuroDomParser {

    /**
     * Never throws. Any failure, such as a null query, a network or XML error or an aborting
     * message, sets codigo "0001" and returns whatever was collected before it.
     */
    public static ResultDto parse(String query) {
        // The DOCTYPE feature has to be set on this factory before newDocumentBuilder is called,
        // because builders take the factory's settings when they are created.
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            // Reject DOCTYPE declarations so external entities are never resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Not supported by this parser
        }
        DocumentBuilder dBuilder;
        // Created before the try so the catch can still mark it and return it with any boleto,
        // premio or sorteo entries already added.
        ResultDto result = new ResultDto(TipoCategoria.JACKPOT);
        URL url = null;
        NodeList nLConsulta;
        try {
            // AppConstants.ready chooses which of the two hosts is queried; the path and query
            // string are the same for both.
            String host = AppConstants.ready ? "https://backend0.example" : "https://backend.example";
            // The query argument is appended verbatim as the query string, so it must already be
            // encoded. A null query makes concat throw, which ends in the catch below.
            url = new URL(host + "/.doEuro?".concat(query));

            // The logged URL includes the full query string.
            Log.i("ParseDomEuro.parse()", "URL: " + url);

            dBuilder = dbFactory.newDocumentBuilder();
            Document doc;
            // try-with-resources closes the response stream whether parsing succeeds or fails; an
            // unreachable host or an HTTP error status throws here and ends in the catch.
            try (InputStream is = url.openConnection().getInputStream()) {
                doc = dBuilder.parse(is);
            }

            // Only direct children of the root are examined here; deeper elements are read only by
            // the per-type loops below.
            nLConsulta = doc.getDocumentElement().getChildNodes();

            // Starting at 1 and stepping by 2 reads only odd indexes, which expects a whitespace
            // text node before each element: for children [text, boleto, text, codigo, text] it
            // visits boleto at 1 and codigo at 3.
            for (int i = 1; i < nLConsulta.getLength(); i = i + 2) {

                Node nodoEle = nLConsulta.item(i);
                NodeList nL = nodoEle.getChildNodes();

                if ("boleto".equals(nodoEle.getNodeName())) {
                    BoletoSingleDto boleto = new BoletoSingleDto();
                    // Same odd-index walk over the boleto's children; a missing tag leaves the
                    // matching field unset and unknown tags are ignored.
                    for (int j = 1; j < nL.getLength(); j = j + 2) {
                        Node node = nL.item(j);
                        switch (node.getNodeName()) {
                            case "combinacion":
                                boleto.setNumber(TicketParser.getNodeText(node));
                                break;
                            case "fecha":
                                boleto.setFecha(TicketParser.getNodeText(node));
                                break;
                            case "estrellas":
                                boleto.setValue(TicketParser.getNodeText(node));
                                break;
                        }
                    }
                    // Added even when none of the expected tags were present.
                    result.getBoletos().add(boleto);

                } else if ("premio"
                        .equals(nodoEle.getNodeName())) {
                    PremioDto premio = new PremioDto();
                    for (int j = 1; j < nL.getLength(); j = j + 2) {
                        Node node = nL.item(j);
                        String nodeName = node.getNodeName();
                        if (nodeName
                                .equals("euros")) {
                            premio.setEuros(TicketParser.getNodeText(node));
                        } else if (nodeName
                                .equals("mensaje")) {
                            String text = TicketParser.getNodeText(node);
                            // This exact text aborts the whole parse: the exception skips adding
                            // this premio and every later element, and the catch sets codigo 0001.
                            if ("Error sorteo entrada".equals(text)) {
                                throw new Exception();
                            } else {
                                premio.setMensaje(TicketParser.getNodeText(node));
                            }
                        }
                    }
                    result.getPremios().add(premio);

                } else if ("sorteo".equals(nodoEle
                        .getNodeName())) {
                    SorteoNumeros sorteoNumeros = new SorteoNumeros();

                    for (int j = 1; j < nL.getLength(); j = j + 2) {
                        Node node = nL.item(j);
                        String nodeName = node.getNodeName();

                        // categoria1 through categoria12 fill setNumero1 through setNumero12 by
                        // matching suffix; unlisted tags are ignored.
                        switch (nodeName) {
                            case "producto":
                                sorteoNumeros.setProducto(TicketParser.getNodeText(node));
                                break;
                            case "combinacion":
                                sorteoNumeros.setCombinacion(TicketParser.getNodeText(node));
                                break;
                            case "fecha":
                                sorteoNumeros.setFecha(TicketParser.getNodeText(node));
                                break;
                            case "estrellas":
                                sorteoNumeros.setEstrellas(TicketParser.getNodeText(node));
                                break;
                            case "categoria1":
                                sorteoNumeros.setNumero1(TicketParser.getNodeText(node));
                                break;
                            case "categoria2":
                                sorteoNumeros.setNumero2(TicketParser.getNodeText(node));
                                break;
                            case "categoria3":
                                sorteoNumeros.setNumero3(TicketParser.getNodeText(node));
                                break;
                            case "categoria4":
                                sorteoNumeros.setNumero4(TicketParser.getNodeText(node));
                                break;
                            case "categoria5":
                                sorteoNumeros.setNumero5(TicketParser.getNodeText(node));
                                break;
                            case "categoria6":
                                sorteoNumeros.setNumero6(TicketParser.getNodeText(node));
                                break;
                            case "categoria7":
                                sorteoNumeros.setNumero7(TicketParser.getNodeText(node));
                                break;
                            case "categoria8":
                                sorteoNumeros.setNumero8(TicketParser.getNodeText(node));
                                break;
                            case "categoria9":
                                sorteoNumeros.setNumero9(TicketParser.getNodeText(node));
                                break;
                            case "categoria10":
                                sorteoNumeros.setNumero10(TicketParser.getNodeText(node));
                                break;
                            case "categoria11":
                                sorteoNumeros.setNumero11(TicketParser.getNodeText(node));
                                break;
                            case "categoria12":
                                sorteoNumeros.setNumero12(TicketParser.getNodeText(node));
                                break;

                        }

                    }
                    // Added even when no tags matched, so every sorteo element yields one entry.
                    result.getSorteos().add(sorteoNumeros);

                } else if ("codigo".equals(nodoEle
                        .getNodeName())) {
                    // A later codigo element overwrites an earlier one, and a failure afterwards
                    // replaces it with 0001.
                    result.setCodigo(TicketParser.getNodeText(nodoEle));

                } else if ("mensaje".equals(nodoEle
                        .getNodeName())) {
                    // Reads the first child's raw value rather than using getNodeText; an empty
                    // mensaje element has no first child, so this throws and the result gets
                    // codigo 0001.
                    result.setMensaje(nodoEle.getFirstChild().getNodeValue());

                }
            }
        } catch (Exception e) {
            // Overwrites any codigo taken from the response; the lists keep whatever was added
            // before the failure.
            result.setCodigo("0001");
        }
        return result;
    }
}
