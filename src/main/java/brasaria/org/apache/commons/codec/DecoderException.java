package brasaria.org.apache.commons.codec;

/**
 * Thrown when there is a failure condition during the decoding process.
 * This exception is thrown when a {@link Decoder} encounters a decoding specific exception such as invalid data, or characters outside
 * of the expected range.
 */
public class DecoderException extends Exception {

    private static final long serialVersionUID = -1315051953604789788L;

    /**
     * Creates a new instance of this exception with an informative message.
     *
     * @param pMessage
     *            A message with meaningful information about the error that has occurred.
     */
    public DecoderException(String pMessage) {
        super(pMessage);
    }
}
