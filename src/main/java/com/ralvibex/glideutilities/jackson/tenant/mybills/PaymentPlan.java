package com.ralvibex.glideutilities.jackson.tenant.mybills;

import java.util.TreeMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A bill. dueDate starts with yyyy-MM-dd; status is "p" (paid), "d" (due) or other text.
 * lines are keyed by service and kept in key order.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PaymentPlan {

	private int id = 0;
	private String dueDate = null;
	private double total = 0.0;
	private String status = null;
	private TreeMap<String, Line> lines = null;

	public PaymentPlan() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public TreeMap<String, Line> getLines() {
		return lines;
	}

	public void setLines(TreeMap<String, Line> lines) {
		this.lines = lines;
	}

}
