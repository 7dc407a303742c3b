// Stand-in for the host (Minecraft): the packet buffer, with the host's wire forms (var-ints, UTF-8 strings).
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growing byte array with no registry access, unlike the game's Netty-backed buffer.
 */
public class RegistryFriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void put(int value) {
        if (writerIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writerIndex++] = (byte) value;
    }

    private byte take() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer at " + readerIndex);
        }
        return bytes[readerIndex++];
    }

    public void writeByte(int value) {
        put(value);
    }

    public byte readByte() {
        return take();
    }

    public void writeBoolean(boolean value) {
        put(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return take() != 0;
    }

    public void writeFloat(float value) {
        for (byte b : ByteBuffer.allocate(4).putFloat(value).array()) {
            put(b);
        }
    }

    public float readFloat() {
        byte[] four = {take(), take(), take(), take()};
        return ByteBuffer.wrap(four).getFloat();
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            put((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        put(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = take();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public void writeUtf(String value) {
        // The game throws EncoderException here and also limits the UTF-8 byte count.
        if (value.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf8.length);
        for (byte b : utf8) {
            put(b);
        }
    }

    public String readUtf() {
        int length = readVarInt();
        // The game throws DecoderException here and also rejects a decoded string over the
        // character limit.
        if (length < 0 || length > MAX_STRING_LENGTH * 3 || readerIndex + length > writerIndex) {
            throw new IllegalStateException("Bad string length " + length);
        }
        String value = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return value;
    }
}
