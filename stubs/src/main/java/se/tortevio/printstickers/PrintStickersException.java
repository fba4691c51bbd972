// Stand-in for the ESL server's exception for a print batch that cannot be saved, read or printed.
package se.tortevio.printstickers;

public class PrintStickersException extends Exception {

    public PrintStickersException(String msg) {
        super(msg);
    }
}
