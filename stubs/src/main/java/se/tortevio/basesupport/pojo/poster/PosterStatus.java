// Stand-in for the ESL server's connection state of a poster (a large screen label).
package se.tortevio.basesupport.pojo.poster;

public enum PosterStatus {
    CONNECTED, DISCOVERED, DISCONNECTED, FAILED
}
