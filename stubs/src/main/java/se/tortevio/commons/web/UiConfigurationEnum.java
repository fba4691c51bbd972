// Stand-in for the ESL server's names of the UI configurations.
package se.tortevio.commons.web;

public enum UiConfigurationEnum {
    PRICE_FORMATTING, LOCATIONS
}
