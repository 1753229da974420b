/*
 * Jackson maps JSON onto a single economy7 flag and ignores unknown properties. The flag is false
 * when absent, while an explicit JSON null leaves it null.
 */
package com.ralvibex.glideutilities.jackson.common;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ElecOfElecOrders {
    private Boolean economy7 = false;

    public Boolean getEconomy7() {
        return economy7;
    }

    public void setEconomy7(Boolean economy7) {
        this.economy7 = economy7;
    }
}
