// Stand-in for Netty codec: CodecException (netty-codec is not on the class path). Written from the mod's calls.
package io.netty.handler.codec;

public class CodecException extends RuntimeException {
    public CodecException(String message) {
        super(message);
    }
}
