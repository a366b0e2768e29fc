/*
 * Holds the global logging level read by the rest of the app.
 */
package com.dalvilio.cloudmobile;

/**
 * General configuration
 * 
 */
public class Config {
    public static int LOG_LEVEL = 2;
}
