// Stand-in for Netty codec: DecoderException (netty-codec is not on the class path). Written from the mod's calls.
package io.netty.handler.codec;

public class DecoderException extends CodecException {
    public DecoderException(String message) {
        super(message);
    }
}
