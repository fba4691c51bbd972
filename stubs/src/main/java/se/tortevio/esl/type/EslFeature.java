// Stand-in for the ESL server's label product features.
package se.tortevio.esl.type;

public enum EslFeature {
    FLASHING_LED
}
