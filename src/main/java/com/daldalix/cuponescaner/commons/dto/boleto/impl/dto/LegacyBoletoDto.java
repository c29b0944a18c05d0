/*
 * Adds no fields; BoletoDetails copies its inherited fecha, number and type.
 */
package com.daldalix.cuponescaner.commons.dto.boleto.impl.dto;

@Deprecated
public class LegacyBoletoDto extends BoletoBaseDto {
}
