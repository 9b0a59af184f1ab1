/*
 * Keeps a whole binary large object in memory as one byte array and serves the read side of
 * java.sql.Blob from it. The array is filled either by copying a caller's array in the constructor
 * or by draining a stream through setInputStream. One of these must run before any read, because
 * the no-argument constructor leaves the array unset. Reads take JDBC's 1-based positions and turn
 * them into 0-based indexes inside. Each method that would change, free or partly stream the data
 * throws the client's not-implemented error instead.
 */
package belretix.jdbc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

import belretix.client.OdxCLJException;

public final class OdxJDBCBlob implements Blob {
    /**
     * Backing bytes; the array is only ever replaced as a whole, never edited in place.
     */
    private byte[] m_data;
    /**
     * Set to m_data.length at each assignment, so length() needs no array access.
     */
    private long m_length;

    // ----------------------------------------------------------------------------------------------------
    // Standard Constructor if none is specified
    // ----------------------------------------------------------------------------------------------------
    protected OdxJDBCBlob() {
    }

    // ----------------------------------------------------------------------------------------------------
    // Build an existing Blob from a byte[]
    // ----------------------------------------------------------------------------------------------------
    protected OdxJDBCBlob(byte[] data) {
        // Copies rather than keeps the caller's array, so later changes to that array do not reach
        // this blob.
        m_data = new byte[data.length];
        System.arraycopy(data, 0, m_data, 0, data.length);
        m_length = data.length;
    }

    // ----------------------------------------------------------------------------------------------------
    // Used to convert to a byte[] from an input stream
    // ----------------------------------------------------------------------------------------------------
    protected void setInputStream(InputStream is) throws SQLException {
        try {
            // Reads in 10240-byte chunks and collects them; the stream is left open, so closing it
            // stays with the caller.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte byteArray[] = new byte[10240];
            int bytesRead;
            bytesRead = bis.read(byteArray, 0, 10240);
            while (bytesRead != -1) {
                // Only bytesRead bytes are written, because a read may fill less than the whole
                // chunk.
                baos.write(byteArray, 0, bytesRead);
                byteArray = new byte[10240];
                bytesRead = bis.read(byteArray, 0, 10240);
            }
            // The fields are assigned only after the stream is fully read.
            m_data = baos.toByteArray();
            m_length = m_data.length;
        } catch (IOException exception) {
            // An IOException from the stream becomes a SQLException through the client's error
            // factory, and the blob keeps whatever data it held before the call.
            throw OdxCLJException.error(exception);
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // Get the length of the Blob
    // ----------------------------------------------------------------------------------------------------
    public long length() throws SQLException {
        return m_length;
    }

    // ----------------------------------------------------------------------------------------------------
    // Get sub-set of bytes from the Blob
    // ----------------------------------------------------------------------------------------------------
    public byte[] getBytes(long startPos, int length) throws SQLException {
        byte[] dest;
        // Valid start positions run from 1 to the length; 0 or a value past the end is rejected,
        // so an empty blob rejects every start.
        if (startPos < 1 || startPos > m_length) {
            throw OdxCLJException.error(OdxCLJException.DL_MSG_INCORRECT_START_POS);
        }
        startPos--;
        // A request running past the end is clipped: with 10 bytes, start 8 and length 5, the
        // index becomes 7 with 3 bytes remaining, so bytes 7 to 9 are returned.
        if (length > (m_length - startPos)) {
            length = (int) (m_length - startPos);
        }
        dest = new byte[length];
        System.arraycopy(m_data, (int) startPos, dest, 0, length);
        return dest;
    }

    // ----------------------------------------------------------------------------------------------------
    // Get Binary stream for the Blob
    // ----------------------------------------------------------------------------------------------------
    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(m_data);
    }

    // ----------------------------------------------------------------------------------------------------
    // Get position of a pattern from the Blob
    // ----------------------------------------------------------------------------------------------------
    public long position(byte[] pattern, long start) throws SQLException {
        long pos = -1;
        boolean match;
        // Checks each start index in turn; with data {1,2,3,2,3}, pattern {2,3} and start 3, index
        // 2 fails on its first byte and index 3 matches, so 4 is returned.
        for (int idx1 = (int) (start - 1); idx1 < m_data.length; idx1++) {
            // Once fewer bytes remain than the pattern holds, no later index can match, so the
            // loop stops and -1 is returned.
            if (pattern.length <= (m_data.length - idx1)) {
                // An empty pattern matches at the first index tried, so start itself is returned
                // when it lies within the data.
                if (pattern.length == 0 || m_data[idx1] == pattern[0]) {
                    match = true;
                    for (int idx2 = 1; idx2 < pattern.length; idx2++) {
                        if (m_data[idx1 + idx2] != pattern[idx2]) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        pos = idx1 + 1;
                        break;
                    }
                }
            } else {
                break;
            }
        }
        return pos;
    }

    // ----------------------------------------------------------------------------------------------------
    // Get position of a pattern from the Blob
    // ----------------------------------------------------------------------------------------------------
    public long position(Blob pattern, long start) throws SQLException {
        // Reads the whole pattern blob from position 1, then searches with the byte-array
        // overload.
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void truncate(long len) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void free() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }
}
