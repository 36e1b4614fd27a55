// Stand-in for Netty codec: EncoderException (netty-codec is not on the class path). Written from the mod's calls.
package io.netty.handler.codec;

public class EncoderException extends CodecException {
    public EncoderException(String message) {
        super(message);
    }
}
