/*
 * Groups the electricity and gas usage beans, each with its own show flag, read from JSON with
 * unknown properties ignored.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Usage {

	/**
	 * These fields have no initializer, so they are null when the JSON omits them, and a show flag
	 * being true does not guarantee that its bean is present.
	 */
	private ElectricityUsage electricity;
	private GasUsage gas;
	/**
	 * The flags default to false and map to showElectricity and showGas through the is-prefixed
	 * getters.
	 */
	private boolean showElectricity = false;
	private boolean showGas = false;
	
	public Usage() {
		super();
	}

	public boolean isShowElectricity() {
		return showElectricity;
	}

	public void setShowElectricity(boolean showElectricity) {
		this.showElectricity = showElectricity;
	}

	public boolean isShowGas() {
		return showGas;
	}

	public void setShowGas(boolean showGas) {
		this.showGas = showGas;
	}

	public ElectricityUsage getElectricity() {
		return electricity;
	}

	public void setElectricity(ElectricityUsage electricity) {
		this.electricity = electricity;
	}

	public GasUsage getGas() {
		return gas;
	}

	public void setGas(GasUsage gas) {
		this.gas = gas;
	}
	
}
