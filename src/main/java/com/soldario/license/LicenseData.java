package com.soldario.license;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Date;

/**
 * The Class LicenseData contain all required data which need for illustrate do we have rights for using enhancements
 * or not.
 */
public final class LicenseData {
    /**
     * The Constant ASCII.
     */
    private static final String ASCII = "US-ASCII";

    /**
     * The m_reserved.
     */
    private final String m_reserved;
    /**
     * User name.
     */
    private final String m_userName;
    /**
     * The m_creation date.
     */
    private final long m_creationDate;
    /**
     * The m_expiration date.
     */
    private final long m_expirationDate;
    /**
     * The m_licence type.
     */
    private final String m_licenceType;

    /**
     * Instantiates a new license data.
     *
     * @param data the raw data for parsing.
     */
    private LicenseData(final byte[] data) {
        // Layout: one skipped byte, user name, creation date, expiration date, licence type, reserved string.
        final BytesWrapper wrapper = new BytesWrapper(data);
        wrapper.skip(1);
        m_userName = wrapper.readString();
        // Both dates are epoch milliseconds, because isExpired compares them with
        // System.currentTimeMillis().
        m_creationDate = wrapper.readLong();
        m_expirationDate = wrapper.readLong();
        m_licenceType = wrapper.readString();
        m_reserved = wrapper.readString();
    }

    /**
     * Gets the reserved.
     *
     * @return the reserved
     */
    public final String getReserved() {
        return m_reserved;
    }

    /**
     * Full validation of the current licensing data where we check. <br/>
     * 1st - we check self consistency of data <br/>
     * 2nd - we check TTL for needed periods.
     *
     * @return true, if is valid
     */
    public boolean isValid() {
        // Equal creation and expiration dates pass the first check. Such a licence is valid only
        // during that one millisecond.
        return (!(m_creationDate > m_expirationDate)) && (!isExpired()) && (m_userName != null) && (m_licenceType != null);
    }

    /**
     * Checks if is expired which mean that current data/time is older that creation date or newer the expire.
     *
     * @return true, if is expired
     */
    public boolean isExpired() {
        final long current = System.currentTimeMillis();
        // The accepted window includes both ends: current == creation or current == expiration is
        // not expired.
        return (m_expirationDate < current) || (current < m_creationDate);
    }

    /**
     * Checks if any of the required values read from the file is missing.
     *
     * @return true if some required data is missing <br/>
     * false otherwise
     */
    public boolean isEmpty() {
        // A zero timestamp, meaning the epoch itself, is treated as missing.
        return (m_creationDate == 0) || (m_expirationDate == 0) || (m_userName == null) || (m_licenceType == null);
    }

    /**
     * Gets the user name.
     *
     * @return the user name
     */
    public String getUserName() {
        return m_userName;
    }

    /**
     * Gets the expiration date.
     *
     * @return the expiration date
     */
    public Date getExpirationDate() {
        // A new Date is built on each call, so a caller changing it does not affect this object.
        return new Date(m_expirationDate);
    }

    /**
     * Gets the creation date.
     *
     * @return the creation date
     */
    public Date getCreationDate() {
        return new Date(m_creationDate);
    }

    /**
     * Gets the licence type.
     *
     * @return the licence type
     */
    public String getLicenceType() {
        return m_licenceType;
    }

    /**
     * From package where we try to find license for current application and if successful, get content and parse
     * it. Method generate {@link LicenseData} container and init it {@link LicenseData}.
     *
     * @param caller the caller which we will use for getting resources.
     * @param file   the file.
     * @param file2  the fallback file in the old format.
     * @param exponentBytes  for decrypting Current security algorithms required it.
     * @param modulusBytes   for decrypting Current security algorithms required it.
     * @return an instance of LicenseData class where we can get all license data (versions, expiration data,
     * username, etc.).
     */
    public static LicenseData fromPackage(final Class<?> caller, final String file, final String file2,
                                          final byte[] exponentBytes, final byte[] modulusBytes) {
        // The old-format file is read only when the new one yields null, meaning the resource is
        // missing or an IOException was thrown while reading. An empty new resource still counts
        // as present.
        byte[] data = readNewLicense(caller, file);
        if (data == null) {
            data = readOldLicense(caller, file2);
        }

        // if data is not null it's mean that we successful loaded it but wer'e still not sure
        // do we have valid data or not. So lets decrypt it block by block with (n,e).

        if (data != null) {
            // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading byte of
            // 0x80 or above does not make the key negative.
            final BigInteger exp = new BigInteger(1, exponentBytes);
            final BigInteger mod = new BigInteger(1, modulusBytes);

            final ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length);
            // Blocks are exactly as long as the modulus bytes, and only the last one may be
            // shorter. For example, 300 bytes with a 128-byte modulus give blocks of 128, 128 and
            // 44.
            for (int i = 0; i < data.length; i += modulusBytes.length) {
                final byte[] block = new byte[Math.min(data.length - i, modulusBytes.length)];
                System.arraycopy(data, i, block, 0, block.length);

                final BigInteger encryptedBlockbi = new BigInteger(1, block);
                final BigInteger decryptedBlockbi = encryptedBlockbi.modPow(exp, mod);
                final byte[] decryptedBlockBytes = decryptedBlockbi.toByteArray();
                // toByteArray returns the minimal two's-complement form, and its first byte is
                // always dropped here. A block that decrypts to zero gives a one-byte array and
                // adds nothing.
                stream.write(decryptedBlockBytes, 1, decryptedBlockBytes.length - 1);
            }
            data = stream.toByteArray();
        } else {
            return null;
        }


        return new LicenseData(data);
    }

    /**
     * Read old legacy license stored as a decimal number string.
     *
     * @param caller the caller
     * @param filepath the file
     * @return the byte[]
     */
    private static byte[] readOldLicense(final Class<?> caller, final String filepath) {
        String licenseStr = null;
        InputStream stream;
        try {
            stream = caller.getResourceAsStream(filepath);
            if (stream != null) {
                final byte[] buffer = new byte[512];
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(buffer.length);
                while (true) {
                    final int readCount = stream.read(buffer);
                    if (readCount <= 0) {
                        break;
                    } else {
                        outputStream.write(buffer, 0, readCount);
                    }
                }

                // An empty file leaves licenseStr null, so the method returns null.
                if (outputStream.size() > 0) {
                    licenseStr = outputStream.toString(LicenseData.ASCII);
                }
                stream.close();
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // The file must hold only a decimal number. Any other character, such as a trailing
        // newline, makes the BigInteger constructor throw NumberFormatException, and it is not
        // caught here. Leading zero bytes are lost and a sign byte may appear: "255" gives {0x00,
        // 0xFF}.
        return !TextUtils.isEmpty(licenseStr) ? new BigInteger(licenseStr, 10).toByteArray() : null;
    }

    /**
     * Read new license as raw binary data.
     *
     * @param caller the caller
     * @param filepath the file
     * @return the byte[]
     */
    private static byte[] readNewLicense(final Class<?> caller, final String filepath) {
        byte[] data = null;
        InputStream stream;
        try {
            stream = caller.getResourceAsStream(filepath);
            if (stream != null) {

                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(128);

                final byte[] buffer = new byte[128];

                while (true) {
                    final int readCount = stream.read(buffer);
                    if (readCount <= 0) {
                        break;
                    } else {
                        outputStream.write(buffer, 0, readCount);
                    }
                }

                data = outputStream.toByteArray();
                stream.close();
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * The Class BytesWrapper which may help to parse bytes with readers which allows not use all data from the split
     * parts.
     */
    static class BytesWrapper {

        /**
         * The m_data.
         */
        private final byte[] m_data;

        /**
         * The m_position.
         */
        private int m_position;

        /**
         * Instantiates a new bytes wrapper.
         *
         * @param data the data
         */
        public BytesWrapper(final byte[] data) {
            m_data = data;
        }

        /**
         * Read string.
         *
         * @return the string
         */
        public String readString() {
            String result = null;
            // The string is stored as a 4-byte big-endian length, then that many ASCII bytes. A
            // length of 0 gives "", not null.
            final int len = readInt();

            try {
                result = new String(m_data, m_position, len, LicenseData.ASCII);
                m_position += len;
            } catch (final UnsupportedEncodingException e) {
                // US-ASCII is a standard charset on every Java platform, so this catch is not
                // expected to run. If it did, the position would not advance past the string.
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Read int.
         *
         * @return the int
         */
        public int readInt() {
            int res = 0;
            // The & 0xFF mask stops sign extension. Without it, byte 0x80 would become 0xFFFFFF80
            // and flood the higher bits.
            res |= (m_data[m_position++] & 0xFF) << 24;
            res |= (m_data[m_position++] & 0xFF) << 16;
            res |= (m_data[m_position++] & 0xFF) << 8;
            res |= m_data[m_position++] & 0xFF;
            return res;
        }

        /**
         * Read long.
         *
         * @return the long
         */
        public long readLong() {
            long res = 0;
            // The mask must be the long 0xFFl. With an int mask, the shift would be taken mod 32,
            // so << 56 would act as << 24.
            res |= (m_data[m_position++] & 0xFFl) << 56;
            res |= (m_data[m_position++] & 0xFFl) << 48;
            res |= (m_data[m_position++] & 0xFFl) << 40;
            res |= (m_data[m_position++] & 0xFFl) << 32;
            res |= (m_data[m_position++] & 0xFFl) << 24;
            res |= (m_data[m_position++] & 0xFFl) << 16;
            res |= (m_data[m_position++] & 0xFFl) << 8;
            res |= m_data[m_position++] & 0xFFl;
            return res;
        }

        /**
         * Skip - move positions in the source to gone on some offset.
         *
         * @param bytes the amount of bytes for skipping
         */
        public void skip(final int bytes) {
            // Position is not checked here; an out-of-range position only fails on the next read.
            m_position += bytes;
        }

    }
}
