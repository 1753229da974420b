/*
 * Jackson bean for one gas reading, with the same fields as the electricity and water readings so
 * that all three can be handled through MeterReading. When it is sent, GlideApi.addReading takes
 * service, id, date, reading and reading2 and posts id as the houseId form field; readingId,
 * status and meterReadingsStatus are not sent by that call.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A gas meter reading: one row of the house's reading history, or a new reading to send.
 * id is the house id; readingId is the row id in the offline reading table.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GasReading implements MeterReading {

	/**
	 * 0 unless set or bound, and addReading posts whatever value is here as houseId.
	 */
	private long id = 0;
	private String date = null;
	/**
	 * Reading values are text; a null one reaches the server as an empty multipart field.
	 */
	private String reading = null;
	private String reading2 = null;
	private int readingId = 0;
	private String status = null;
	private String service = null;
	private MeterReadingsStatus meterReadingsStatus = null;

	public GasReading() {
		super();
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String getDate() {
		return date;
	}

	@Override
	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public String getReading() {
		return reading;
	}

	@Override
	public void setReading(String reading) {
		this.reading = reading;
	}

	@Override
	public String getReading2() {
		return reading2;
	}

	@Override
	public void setReading2(String reading2) {
		this.reading2 = reading2;
	}

	@Override
	public int getReadingId() {
		return readingId;
	}

	@Override
	public void setReadingId(int readingId) {
		this.readingId = readingId;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getService() {
		return service;
	}

	@Override
	public void setService(String service) {
		this.service = service;
	}

	@Override
	public MeterReadingsStatus getMeterReadingsStatus() {
		return meterReadingsStatus;
	}

	@Override
	public void setMeterReadingsStatus(MeterReadingsStatus meterReadingsStatus) {
		this.meterReadingsStatus = meterReadingsStatus;
	}

}
