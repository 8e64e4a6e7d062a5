package brasaria.org.apache.commons.codec;

/**
 * Decodes an object into an array of bytes.
 */
public interface BinaryDecoder extends Decoder {

    /**
     * Decodes a byte array
     *
     * @param array The byte array to decode, may be <code>null</code>
     * @return A decoded byte array, may be <code>null</code>.
     * @throws DecoderException if there is a problem in the decoding scheme
     */
    byte[] decode(byte[] array) throws DecoderException;
}
