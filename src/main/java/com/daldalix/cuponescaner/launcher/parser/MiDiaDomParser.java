/*
 * Fetches a MIDIA result document for an already encoded query and maps the root's child elements
 * into a ResultDto. boleto elements become BoletoTripleDto, premio becomes PremioDto and sorteo
 * becomes SorteoPremios, while codigo and mensaje set the result's own fields. A premio whose
 * mensaje is exactly Error sorteo entrada, or any other exception, stops the walk and sets codigo
 * 0001, keeping the entries added earlier.
 */
package com.daldalix.cuponescaner.launcher.parser;

import android.util.Log;

import com.daldalix.cuponescaner.commons.AppConstants;
import com.daldalix.cuponescaner.commons.TicketParser;
import com.daldalix.cuponescaner.commons.dto.ResultDto;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.dto.BoletoTripleDto;
import com.daldalix.cuponescaner.commons.dto.premio.impl.dto.PremioDto;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoPremios;
import com.daldalix.cuponescaner.commons.ennum.TipoCategoria;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MiDiaDomParser {

	/**
	 * Never throws: a null query, a network or XML error or the aborting message sets codigo 0001
	 * and returns what was collected up to that point.
	 */
	public static ResultDto parse(String query) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			// Reject DOCTYPE declarations so external entities are never resolved
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Not supported by this parser
		}
		DocumentBuilder dBuilder;
        // Created before the try so the catch can still mark it and return it.
        ResultDto result = new ResultDto(TipoCategoria.MIDIA);
        URL url = null;
		NodeList nLConsulta;
		try {
            String host = AppConstants.ready ? "https://backend0.example" : "https://backend.example";
            // The query is appended verbatim and must already be encoded; a null query makes
            // concat throw, which ends in the catch.
            url = new URL(host + "/.doMiDia?".concat(query));

			Log.i("ParseDomMiDia.parse()", "URL: " + url);

			dBuilder = dbFactory.newDocumentBuilder();
			Document doc;
			// try-with-resources closes the stream whether parsing succeeds or fails.
			try (InputStream is = url.openConnection().getInputStream()) {
				doc = dBuilder.parse(is);
			}

			nLConsulta = doc.getDocumentElement().getChildNodes();

			// Odd indexes only, expecting a whitespace text node before each element: for children
			// [text, boleto, text, sorteo, text] it visits 1 and 3.
			for (int i = 1; i < nLConsulta.getLength(); i = i + 2) {

				Node nodoEle = nLConsulta.item(i);
				NodeList nL = nodoEle.getChildNodes();

				if ("boleto".equals(nodoEle.getNodeName())) {
					BoletoTripleDto boleto = new BoletoTripleDto();

					// dia, mes and anno fill first, second and third; a missing tag leaves its
					// field unset and unknown tags are ignored.
					for (int j = 1; j < nL.getLength(); j = j + 2) {
						Node node = nL.item(j);
						String nodeName = node.getNodeName();
						switch (nodeName) {
						case "dia":
							boleto.setFirst(TicketParser.getNodeText(node));
							break;
						case "mes":
							boleto.setSecond(TicketParser.getNodeText(node));
							break;
						case "anno":
							boleto.setThird(TicketParser.getNodeText(node));
							break;
						case "fecha":
							boleto.setFecha(TicketParser.getNodeText(node));
							break;
						case "reintegro":
							boleto.setReintegro(TicketParser.getNodeText(node));
							break;
						}
					}
					// Added even when no tags matched.
					result.getBoletos().add(boleto);

				} else if ("premio".equals(nodoEle
						.getNodeName())) {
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
							// This exact text aborts the whole parse: this premio and every later
							// element are dropped, and the catch sets codigo 0001.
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
					SorteoPremios sorteoPremios = new SorteoPremios();

					for (int j = 1; j < nL.getLength(); j = j + 2) {
						Node node = nL.item(j);
						String nodeName = node.getNodeName();
                        // Runs once for each child read and sets the same value each time, so a
                        // sorteo with no element child at an odd index never gets a codigo.
                        sorteoPremios.setCodigo(TipoCategoria.MIDIA.getCodigo());

                        // Tags map to setters in fixed pairs; euros_c1 through euros_c8 fill
                        // PremioSegundo through PremioNoveno in order, and unlisted tags are
                        // ignored.
                        switch (nodeName) {
							case "comb_dia":
								sorteoPremios.setImporteTotal(TicketParser.getNodeText(node));
								break;
							case "comb_mes":
								sorteoPremios.setImporteParcial(TicketParser.getNodeText(node));
								break;
							case "comb_anno":
								sorteoPremios.setImporteBase(TicketParser.getNodeText(node));
								break;
							case "comb_suerte":
								sorteoPremios.setSuerte(TicketParser.getNodeText(node));
								break;
							case "fecha":
								sorteoPremios.setFecha(TicketParser.getNodeText(node));
								break;
							case "euros_c1":
                                sorteoPremios.setPremioSegundo(TicketParser.getNodeText(node));
								break;
							case "euros_c2":
                                sorteoPremios.setPremioTercero(TicketParser.getNodeText(node));
								break;
							case "euros_c3":
                                sorteoPremios.setPremioCuarto(TicketParser.getNodeText(node));
								break;
							case "euros_c4":
                                sorteoPremios.setPremioQuinto(TicketParser.getNodeText(node));
								break;
							case "euros_c5":
                                sorteoPremios.setPremioSexto(TicketParser.getNodeText(node));
								break;
							case "euros_c6":
                                sorteoPremios.setPremioSeptimo(TicketParser.getNodeText(node));
								break;
							case "euros_c7":
                                sorteoPremios.setPremioOctavo(TicketParser.getNodeText(node));
								break;
							case "euros_c8":
                                sorteoPremios.setPremioNoveno(TicketParser.getNodeText(node));
								break;

						}

					}
					result.getSorteos().add(sorteoPremios);

				} else if ("codigo".equals(nodoEle
						.getNodeName())) {
					// A later codigo element overwrites an earlier one, and a failure afterwards
					// replaces it with 0001.
					result.setCodigo(TicketParser.getNodeText(nodoEle));

				} else if ("mensaje".equals(nodoEle
						.getNodeName())) {
					// Uses the first child's raw value; an empty mensaje element has no first
					// child, so this throws and the result gets codigo 0001.
					result.setMensaje(nodoEle.getFirstChild().getNodeValue());

				}
			}
		} catch (Exception e) {
			// Overwrites any codigo taken from the response, while the boletos, premios and
			// sorteos already added are kept.
			result.setCodigo("0001");
		}
		return result;
	}
}
