/*
 * Jackson target for a fibre availability reply, holding an availability flag, an error flag and a
 * message, with unknown properties ignored.
 */
package com.ralvibex.glideutilities.jackson.common;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FibreAvailability {

    private boolean fibreAvailable = false;

    private boolean error = false;

    /**
     * Jackson binds this field through getMessge and setMessge, so the JSON key it reads is
     * "messge" as spelled, and the field stays empty when that key is absent.
     */
    private String messge = "";

    public boolean isFibreAvailable() {
        return fibreAvailable;
    }

    public void setFibreAvailable(boolean fibreAvailable) {
        this.fibreAvailable = fibreAvailable;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessge() {
        return messge;
    }

    public void setMessge(String messge) {
        this.messge = messge;
    }
}
