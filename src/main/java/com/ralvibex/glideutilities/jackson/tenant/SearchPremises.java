package com.ralvibex.glideutilities.jackson.tenant;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of the premise search by postcode or by street and town.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class SearchPremises {

	private List<Premise> premises = null;

	public SearchPremises() {
		super();
	}

	public List<Premise> getPremises() {
		return premises;
	}

	public void setPremises(List<Premise> premises) {
		this.premises = premises;
	}

}
