// Stand-in for Minecraft's FriendlyByteBuf: the packet byte buffer, over a real netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * This is a wrapper and not a ByteBuf, whereas the game's class extends ByteBuf and delegates to
 * the wrapped buffer.
 */
public class FriendlyByteBuf {
	private final ByteBuf source;

	public FriendlyByteBuf(ByteBuf source) {
		this.source = source;
	}

	public ByteBuf unwrap() {
		return source;
	}

	public FriendlyByteBuf writeInt(int v) {
		source.writeInt(v);
		return this;
	}

	public FriendlyByteBuf writeFloat(float v) {
		source.writeFloat(v);
		return this;
	}

	public FriendlyByteBuf writeDouble(double v) {
		source.writeDouble(v);
		return this;
	}

	public FriendlyByteBuf writeBoolean(boolean v) {
		source.writeBoolean(v);
		return this;
	}

	public FriendlyByteBuf writeByte(int v) {
		source.writeByte(v);
		return this;
	}

	public int readInt() {
		return source.readInt();
	}

	public float readFloat() {
		return source.readFloat();
	}

	public double readDouble() {
		return source.readDouble();
	}

	public boolean readBoolean() {
		return source.readBoolean();
	}

	public byte readByte() {
		return source.readByte();
	}

	public int readableBytes() {
		return source.readableBytes();
	}
}
