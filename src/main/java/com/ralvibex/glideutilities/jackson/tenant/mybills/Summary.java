/*
 * Holds per-utility amounts read from JSON by Jackson 1.x, which binds each key to the setter of
 * the same property name, so a "gas" key goes through setGas. Keys missing from the input leave
 * their field at 0.0.
 */
package com.ralvibex.glideutilities.jackson.tenant.mybills;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown keys are skipped instead of making deserialization throw, so extra fields in the input
 * do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Summary {
    private double electricity = 0.0 ;
    private double water = 0.0 ;
    /**
     * Jackson takes the property name from the accessor, so this binds to the JSON key
     * telephone_line, underscore included.
     */
    private double telephone_line = 0.0 ;
    private double broadband = 0.0 ;
    private double tv_licence = 0.0 ;
    private double gas = 0.0 ;
    private double emptykey = 0.0 ;

    /*** STRAT OF GETTER AND SETTER ***/

    public Summary() {
    }

    public double getElectricity() {
        return electricity;
    }

    public void setElectricity(double electricity) {
        this.electricity = electricity;
    }

    public double getWater() {
        return water;
    }

    public void setWater(double water) {
        this.water = water;
    }

    public double getTelephone_line() {
        return telephone_line;
    }

    public void setTelephone_line(double telephone_line) {
        this.telephone_line = telephone_line;
    }

    public double getBroadband() {
        return broadband;
    }

    public void setBroadband(double broadband) {
        this.broadband = broadband;
    }

    public double getTv_licence() {
        return tv_licence;
    }

    public void setTv_licence(double tv_licence) {
        this.tv_licence = tv_licence;
    }

    public double getGas() {
        return gas;
    }

    public void setGas(double gas) {
        this.gas = gas;
    }

    public double getEmptykey() {
        return emptykey;
    }

    public void setEmptykey(double emptykey) {
        this.emptykey = emptykey;
    }
    /*** END OF SETTER AND GETTER ***/
}
