package brasaria.org.apache.commons.codec;

/**
 * Thrown when there is a failure condition during the encoding process. This exception is thrown when an {@link Encoder} encounters
 * encoding specific exception such as invalid data, inability to calculate a checksum, characters outside of the expected range.
 */
public class EncoderException extends Exception {

    private static final long serialVersionUID = 6722812237474429716L;

    /**
     * Creates a new instance of this exception with an informative message.
     *
     * @param pMessage
     *            A message with information about the exception.
     */
    public EncoderException(String pMessage) {
        super(pMessage);
    }
}
