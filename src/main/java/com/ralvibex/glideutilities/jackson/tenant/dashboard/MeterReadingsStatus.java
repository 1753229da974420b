package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Named by MeterReading. No caller reads its content, so any JSON object binds to it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MeterReadingsStatus {


	public MeterReadingsStatus() {
		super();
	}

}
