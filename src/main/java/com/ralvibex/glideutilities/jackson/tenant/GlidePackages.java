package com.ralvibex.glideutilities.jackson.tenant;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown keys are ignored. The list is null, not empty, when the JSON has no packages key.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GlidePackages {
	
	private List<GlidePackage> packages;

	/**
	 * @return the packages
	 */
	public List<GlidePackage> getPackages() {
		return packages;
	}

	/**
	 * @param packages the packages to set
	 */
	public void setPackages(List<GlidePackage> packages) {
		this.packages = packages;
	}
	
	

}
