package brasaria.org.apache.commons.codec;

/**
 * Encodes an object into an array of bytes.
 */
public interface BinaryEncoder extends Encoder {

    /**
     * Encodes a byte array
     *
     * @param array The byte array to encode, may be <code>null</code>
     * @return The byte array encoded, may be <code>null</code>.
     * @throws EncoderException if there is a problem in the encoding scheme.
     */
    byte[] encode(byte[] array) throws EncoderException;
}
