/*
 * Wraps a tenant list read from JSON and renders it back as JSON-style array text with each
 * tenant's first name, last name, email and mobile.
 */
package com.ralvibex.glideutilities.jackson.tenant;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TenantsList {
	
	/**
	 * While this is null, toString returns an empty string; an empty list gives [].
	 */
	ArrayList<Tenant> tenants = null;

	public ArrayList<Tenant> getTenants() {
		return tenants;
	}

	public void setTenants(ArrayList<Tenant> tenants) {
		this.tenants = tenants;
	}
	
	@Override
	public String toString(){
		String temp;
		StringBuilder str = new StringBuilder();
		
		if(tenants != null){
			
			str.append("[");
			
			int countTent = 0;
			for(Tenant t: tenants){
				
				str.append("{");
				
				// A null getter result is written as the text null inside the quotes.
				str.append("\"firstName\":\"" + t.getFirstName() + "\",");
				str.append("\"lastName\":\"" + t.getLastName() + "\",");
				str.append("\"email\":\"" + t.getEmail() + "\",");
				str.append("\"mobile\":\"" + t.getMobile() + "\"");
				
				// Adds a comma after every object but the last: with two tenants, index 0 writes
				// }, and index 1 writes }.
				if(countTent != tenants.size()-1){
					str.append("},");
				} else {
					str.append("}");
				}
				countTent++;
			}
			
			str.append("]");
			
			temp = str.toString();
		} else {
			temp = "";
		}
		
		return temp;
		
	}
	
	
	

}
