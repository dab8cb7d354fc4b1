package app.buildinfo;

/**
 * Holds a raw byte payload and exposes its two text forms.
 */
public class PayloadHolder {

	public static final String PREFIX = "EX";
	public static final byte VERSION = 1;

	public final byte[] data;

	public PayloadHolder(final byte[] data) {
		// The array is kept as passed, so later changes by the caller show up in both decoders.
		this.data = data;
	}

	public final String decodeText() {
		return ByteConverter.toText(this.data);
	}

	public final String decodeAlternate() {
		return ByteConverter.toAlternateText(this.data);
	}

}
