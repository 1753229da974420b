/*
 * Defines the bean-style get/set pairs for a meter reading: two identifiers, a date, two reading
 * strings, a status, a service and a MeterReadingsStatus value.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

public interface MeterReading {

	/**
	 * The two identifiers differ in type: id is a long, while readingId is an int.
	 */
	public long getId();
	public void setId(long id);
	
	public String getDate();
	public void setDate(String date);
	
	public String getReading();
	public void setReading(String reading);

	public String getReading2();
	public void setReading2(String reading2);
	
	public int getReadingId();
	public void setReadingId(int readingId);
	
	public String getStatus();
	public void setStatus(String status);
	
	public String getService();
	public void setService(String service);

	public MeterReadingsStatus getMeterReadingsStatus();
	public void setMeterReadingsStatus(MeterReadingsStatus meterReadingsStatus);	
	
}
