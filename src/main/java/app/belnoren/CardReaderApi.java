/*
 * Abstracts one card connection that is opened with connect, carries APDUs through transceive and
 * ends with close; isOpen and isClosed report its state.
 */
package app.belnoren;

/**
 * A card as a reader talks to it: connect, exchange APDUs, close.
 */
public interface CardReaderApi {

    boolean isOpen();

    byte[] connect();

    void close();

    byte[] transceive(byte[] bytes);

    boolean isClosed();

    int getFlags();

    String getDescription();
}
