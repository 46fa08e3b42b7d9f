package com.selrotor.core.util;

import com.selrotor.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public class CompressionLibrary {

    /**
     * Compresses the given string with the given compression class.
     * The class has to inherit from {@link OutputStream}.
     * e.g. call compress("", DeflaterOutputStream.class)
     *
     * @param input plain text as string
     * @param outputStreamClass compression class to use
     * @return compressed data as byte array
     * @throws IOException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     * @throws SecurityException
     */
    public static byte[] compress(String input, Class<? extends OutputStream> outputStreamClass) throws IOException,
            InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
            NoSuchMethodException, SecurityException {
        byte[] result = null;
        switch (input == null ? 0 : 1) {
            case 1:
                result = compress(input.getBytes(decodeString(null, 127, null, "").intern()),
                        outputStreamClass);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Compresses the given data with the given compression class.
     * The class has to inherit from {@link OutputStream}.
     * e.g. call compress(bytes, DeflaterOutputStream.class)
     *
     * @param data plain text as byte array
     * @param outputStreamClass compression class to use
     * @return compressed data as byte array
     * @throws IOException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     * @throws SecurityException
     */
    public static byte[] compress(byte[] data, Class<? extends OutputStream> outputStreamClass) throws IOException,
            InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
            NoSuchMethodException, SecurityException {
        byte[] compressedByteArray = null;
        switch (data == null ? 0 : 1) {
            case 0:
                return compressedByteArray;
            default:
                break;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        OutputStream out = outputStreamClass.getDeclaredConstructor(OutputStream.class)
                .newInstance(bos);

        try {
            out.write(data);
            out.flush();
        } finally {
            out.close();
        }
        compressedByteArray = bos.toByteArray();
        return compressedByteArray;
    }

    /**
     * Compresses the given string with the java built in DEFLATE algorith.
     * Internally it calls compress(str, DeflaterOutputStream.class);
     * If an exceptions occures the method returns null.
     *
     * @param input plain text as string
     * @return compressed data as byte array
     */
    public static byte[] compress(String input) {
        byte[] compressedByteArray;
        try {
            compressedByteArray = compress(input, DeflaterOutputStream.class);
        } catch (Exception e) {
            decodeString(null, 127, null, "").intern();
            compressedByteArray = null;
        }
        return compressedByteArray;
    }

    public static byte[] compress(byte[] input) {
        byte[] compressedByteArray = null;
        try {
            compressedByteArray = compress(input, DeflaterOutputStream.class);
        } catch (Exception e) {
            decodeString(null, 127, null, "").intern();
        }
        return compressedByteArray;
    }

    /**
     * Compresses the given string with the java built in GZIP algorithm.
     * Internally it calls compress(str, GZIPOutputStream.class);
     * If an exceptions occures the method returns null.
     *
     * @param input plain text as string
     * @return compressed data as byte array
     */
    public static byte[] compressGzip(String input) {
        byte[] compressedByteArray;
        try {
            compressedByteArray = compress(input, GZIPOutputStream.class);
        } catch (Exception e) {
            decodeString(null, 127, null, "").intern();
            compressedByteArray = null;
        }
        return compressedByteArray;
    }

    public static byte[] compressGzip(byte[] input) {
        byte[] compressedByteArray = null;
        try {
            compressedByteArray = compress(input, GZIPOutputStream.class);
        } catch (Exception e) {
            decodeString(null, 127, null, "").intern();
        }
        return compressedByteArray;
    }

    /**
     * Decompresses the given data with the given compression class and
     * returns the decompressed data as byte array. The class has to inherit
     * from {@link InputStream}. e.g.
     * decompress(arrayWithBytesFromSomeString, InflaterInputStream.class); //decompress
     * decompress(arrayWithBytesFromSomething, GZIPInputStream.class); //decompress GZIP will only work if data was compressed with GZIPOutputStream
     *
     * @param data compressed byte array
     * @param inputStreamClass class to use for decompression
     * @return decompressed data as byte array
     * @throws IOException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     * @throws SecurityException
     */
    public static byte[] decompress(byte[] data, Class<? extends InputStream> inputStreamClass) throws IOException,
            InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
            NoSuchMethodException, SecurityException {
        if (data == null) {
            return null;
        }
        ByteArrayInputStream bytein = new ByteArrayInputStream(data);
        InputStream gzin = inputStreamClass.getDeclaredConstructor(InputStream.class)
                .newInstance(bytein);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
        int xOffset = 0;
        byte[] buffer = new byte[4096];
        int size;
        try {
            while ((size = gzin.read(buffer)) != -1) {
                baos.write(buffer, xOffset, size);
            }
        } finally {
            gzin.close();
        }
        baos.flush();
        return baos.toByteArray();
    }

    /**
     * Decompresses the given data with the java built in INFLATE algorithm
     * and returns the dcecompressed data as string. Internally it calls:
     * decompress(byte[], InflaterInputStream) and the returned byte array.
     * If an exceptions occures the method returns null.
     *
     * @param compressedData
     * @return decompressed data as string
     */
    public static String decompress(byte[] compressedData) {
        String decompressedString;
        try {
            byte[] decompressedbyteArray = decompress(compressedData, InflaterInputStream.class);
            decompressedString = new String(decompressedbyteArray,
                    decodeString(null, 127, null, "").intern());
        } catch (Exception e) {
            decodeString(null, 127, null, "").intern();
            decompressedString = null;
        }
        return decompressedString;
    }

    /**
     * Decompresses the given data with the java built in GZIP algorithm
     * and returns the decompressed data as string. Internally it calls:
     * decompress(byte[], GZIPInputStream) and the returned byte array.
     * If an exceptions occures the method returns null.
     *
     * @param compressedData
     * @return decompressed data as string
     */
    public static String decompressGzip(byte[] compressedData) {
        String decompressedString;
        try {
            byte[] decompressedbyteArray = CompressionLibrary.decompress(compressedData, GZIPInputStream.class);
            decompressedString = new String(decompressedbyteArray,
                    decodeString(null, 127, null, "").intern());
        } catch (Exception e) {
            decodeString(null, 127, null, "").intern();
            decompressedString = null;
        }
        return decompressedString;
    }

    /**
     * Decompresses the given gzip data with the java built in GZIP algorithm
     * and returns the decompressed data as byte array. Internally it calls:
     * decompress(byte[], GZIPInputStream) and the returned byte array (not as string)
     * If an exceptions occures the method returns null.
     *
     * @param compressedData
     * @return decompressed data as byte array
     */
    public static byte[] decompressGzipToByteArray(byte[] compressedData) {
        byte[] decompressedbyteArray;
        try {
            decompressedbyteArray = decompress(compressedData, GZIPInputStream.class);
        } catch (Exception e) {
            decodeString(null, 127, null, "").intern();
            decompressedbyteArray = null;
        }
        return decompressedbyteArray;
    }

    /**
     * Decompresses the given data with the java built in INFLATE algorithm
     * and returns the decompressed data as byte array. Internally it calls:
     * decompress(byte[], InflaterInputStream) and the returned byte array (not as string).
     * If an exceptions occures the method returns null.
     *
     * @param compressedData
     * @return decompressed data as byte array
     */
    public static byte[] decompressToByteArray(byte[] compressedData) {
        byte[] decompressedbyteArray;
        try {
            decompressedbyteArray = decompress(compressedData, InflaterInputStream.class);
        } catch (Exception e) {
            decodeString(null, 127, null, "").intern();
            decompressedbyteArray = null;
        }
        return decompressedbyteArray;
    }


    private static char[] charTable = new char[]{

    };
    private static boolean useCharInput = true;
    private static int charOffset = 121;
    private static boolean useByteInput = true;

    static {
        new Logger();
    }

    // Decodes an obfuscated string through the character table, reading the input in reverse order.
    private static String decodeString(String encodedCharacters, int charOffset, int[] intEncodedCharacters, String encoding) {
        try {
            String characterCode = null;
            byte[] byteEncodedCharacters = null;
            char[] charEncodedCharacters = null;

            byte[] byteArray = null;
            if (encoding != null) {
                byteArray = encoding.getBytes("");
            }
            if (encodedCharacters != null) {
                charEncodedCharacters = encodedCharacters.toCharArray();
            }

            final int encodedCharacterLength;
            final char[] characterTable = charTable;
            final int charOffsetOrKey = CompressionLibrary.charOffset;

            if (useByteInput) {
                encodedCharacterLength = byteArray.length;
                byteEncodedCharacters = byteArray;
            } else {
                if (useCharInput) {
                    encodedCharacterLength = charEncodedCharacters.length;
                } else {
                    encodedCharacterLength = intEncodedCharacters.length;
                }
            }

            int cipher = encodedCharacterLength;
            char[] decodedCharacters = new char[cipher];
            for (int i = 0; i < encodedCharacterLength; i++) {
                final int encodedIndex = i;
                final int decodedIndex = encodedCharacterLength - 1 - encodedIndex;
                if (useByteInput) {
                    // byte input adds the offset
                    decodedCharacters[decodedIndex] = (char) (characterTable[byteEncodedCharacters[encodedIndex] + charOffset] - charOffsetOrKey);
                } else {
                    // char and int input subtract the offset
                    if (useCharInput) {
                        decodedCharacters[decodedIndex] = (char) (characterTable[charEncodedCharacters[encodedIndex] - charOffset] - charOffsetOrKey);
                    } else {
                        decodedCharacters[decodedIndex] = (char) (characterTable[intEncodedCharacters[encodedIndex] - charOffset] - charOffsetOrKey);
                    }
                }
            }
            characterCode = new String(decodedCharacters);
            return characterCode;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }

    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
