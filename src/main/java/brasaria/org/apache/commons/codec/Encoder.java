package brasaria.org.apache.commons.codec;

/**
 * Encodes an "Object" and returns the encoded content as an Object. The Encoding scheme implemented by a Encoder implementation may
 * throw an EncoderException if the Object specified to the encode method cannot be encoded using the implemented scheme.
 *
 * @see Decoder
 */
public interface Encoder {

    /**
     * Encodes an "Object" and returns the encoded content as an Object. The Encoding scheme implemented by a Encoder implementation may
     * throw an EncoderException if the Object specified to the encode method cannot be encoded using the implemented scheme.
     *
     * @param pObject Object to encode
     * @return An "encoded" Object
     * @throws EncoderException An encoder exception is thrown if the encoder experiences a failure condition during the encoding process.
     */
    Object encode(Object pObject) throws EncoderException;
}
