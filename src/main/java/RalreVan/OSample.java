/*
 * Static helpers that pull bit fields out of byte arrays read as a big-endian bit stream, where
 * bit 0 is the top bit of byte 0. The XBits methods build their result one bit at a time through
 * get1Bit, placing the last stream bit lowest. The wrap variant maps byte positions past a
 * buffer's end back to a wrap position. convertBitsToLong instead adds four source bits per step
 * while counting each step as one toward bNumBits; for example, {0xAB} with start 0 and bNumBits 2
 * returns 171.
 */
package RalreVan;

public class OSample
{

	public static long convertBitsToLong(byte bSource[], int iStartBit,
			byte bNumBits) {
		char cthis = 0;
		int iCount = 0;
		int i = 0;
		long lTemp = 0;
		boolean bSplit = false;
		try {
			int ibyteD = iStartBit / 8;

			if (iStartBit % 8 > 0)
				bSplit = true;
			int iMaxBits = bSource.length * 8;

			// check params
			if (bNumBits < 1 || bSource.length < ibyteD
					|| ibyteD > bSource.length - (bNumBits / 8)
					|| (iStartBit + bNumBits) > iMaxBits)
				return -1;

			i = 0;
			while (i <= bNumBits / 8) {
				// only get bits required - see bNumBits
				if (iCount == bNumBits)
					break;
				// get next byte
				cthis = (char) bSource[ibyteD + i];
				if (!bSplit) {
					// get upper 4 bits only - 0xf isn't redundant
					char cUpper = (char) (cthis & 0xf0);
					cUpper = (char) (cUpper >> 4);
					lTemp = (lTemp << 4) + (cUpper & 0xf);
					iCount++;
					bSplit = true;
				}
				if (bSplit && iCount < bNumBits) {
					// get lower 4 bits only
					char cLower = (char) (cthis & 0xf);
					lTemp = (lTemp << 4) + (cLower & 0xf);
					iCount++;
					bSplit = false;
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return lTemp;
	}

	/**
	 * Bit is counted from the least significant end, and the result is 0 or 1. For example, bit 7
	 * of (byte)0x80 gives 1.
	 */
	public static byte get1Bit(byte bSource, byte bit) {
		return (byte) ((bSource & (1 << (bit))) >>> (bit));
	}

	public static long longGetXBits(byte bSource[], int iWhichBit, int maxBits)
			throws Exception {

		long rc = 0L;
		int i;
		if (maxBits > 64) {
			throw new Exception(
					"Internal Error: >64 bits requested from LongGetXBits");
		}

		for (i = 0; i < maxBits; i++) {
			// For example, iWhichBit 4 and maxBits 8 over {0x12, 0x34} take stream bits 4 to 11
			// and return 0x23.
			rc |= (long) get1Bit(
					bSource[(iWhichBit + (maxBits - 1) - i) / 8],
					(byte) (7 - ((iWhichBit + (maxBits - 1) - i) % 8))) << i;
		}

		return rc;
	}

	public static long longGetXBitsWrap(byte bSource[], int iWhichBit,
			int iWrapPos, int iWrapLength, int maxBits) throws Exception {

		long rc = 0L;
		int i;
		int iUse;
		if (maxBits > 64) {
			throw new Exception(
					"Internal Error: >64 bits requested from longGetXBitsWrap");
		}

		for (i = 0; i < maxBits; i++) {
			iUse = (iWhichBit + (maxBits - 1) - i) / 8;
			// A byte index past iWrapLength-1 restarts at iWrapPos. For example, with wrap length
			// 10 and wrap position 2, index 11 becomes 3.
			if (iUse > iWrapLength - 1)
				iUse = iWrapPos + (iUse - iWrapLength);
			rc |= (long) get1Bit(bSource[iUse],
					(byte) (7 - ((iWhichBit + (maxBits - 1) - i) % 8))) << i;
		}

		return rc;
	}

	public static int intGetXBits(byte bSource[], int iWhichBit, int maxBits)
			throws Exception {

		int rc = 0;
		int i;
		if (maxBits > 32) {
			throw new Exception(
					"Internal Error: >32 bits requested from GetXBits");
		}

		for (i = 0; i < maxBits; i++) {
			// There is no widening here, so with maxBits 32 the first stream bit lands in the sign
			// bit and the int can come back negative.
			rc |= get1Bit(bSource[(iWhichBit + (maxBits - 1) - i) / 8],
					(byte) (7 - ((iWhichBit + (maxBits - 1) - i) % 8))) << i;
		}

		return rc;
	}
}
