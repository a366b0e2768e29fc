/*
 * Holds a limits object whose only value is a build region, exposed through public fields and also
 * through getters and setters.
 */
package com.dalvilio.cloudmobile.authenticator;

public class FirstGenLimitsResponseJSON {
    public FirstGenLimitsJSON limits;

    public FirstGenLimitsJSON getLimits() {
        return limits;
    }

    public void setLimits(FirstGenLimitsJSON limits) {
        this.limits = limits;
    }

    /**
     * Not static, so each instance needs an enclosing FirstGenLimitsResponseJSON.
     */
    public class FirstGenLimitsJSON{
        public String buildRegion;

        public FirstGenLimitsJSON() {
        }

        public String getBuildRegion() {
            return buildRegion;
        }

        public void setBuildRegion(String buildRegion) {
            this.buildRegion = buildRegion;
        }

    }
}
