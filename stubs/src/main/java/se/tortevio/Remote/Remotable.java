// Stand-in for the ESL server's remote wrapper: an object handed over from the server, unwrapped
// with getRemoteObject().
package se.tortevio.Remote;

public interface Remotable<T> {

    T getRemoteObject();
}
