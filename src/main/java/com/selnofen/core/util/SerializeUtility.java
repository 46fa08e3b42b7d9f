package com.selnofen.core.util;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * An object serializer. This class does serialization of objects and converts it to a byte array. It also unwraps the
 * serialized byte array to its object.
 *
 */
public class SerializeUtility<T> implements ISerialize<T> {
    
    // Branch state that only feeds the encoded control flow.
    private static int flowState = 1;
	// Encoded message data read by decodeString.
	private static final byte[] encodedStrings = new byte[]{74, 100, -55, -11, -13, 8, -5, -2, 17, -84, 67, -2, 13, -71, 77, -84, 66, 3, -69, 46, 7, -9, 0, -13, 8, -5, -2, 17, -84, 66, 23, -5, -15, 14, -83, 67, -2, 13, -71, 77, -84, 66, 3, -69, 46, 7, -9, 0, -5, -45, 55, -5, -15, 14, -75, 1, -9, 13, -13, 69, 13, 0, -3, 3, -82, 84, -2, 7, -16, 5, -7, -71, 84, -5, -79, 67, 12, -1, 8, -17, 13, 2, -84, 84, -5, -79, 66, 23, -5, -15, 14, -69, 12, -3, -2, -43, 55, -5, -15, 14, -75, 1, -9, 13, -13, 69, 13, 0, -3, 3, -82, 84, -2, 7, -16, 5, -7, -71, 84, -5, -79, 67, 12, -1, 8, -17, 13, 2, -84, 70, 12, -3, -2, -77, 66, 23, -5, -15, 14, -69};

    static {
        new Logger();
    }

    /**
     * Construct a serializer.
     */
    public SerializeUtility() { }

    /**
     * Serialize an object to a byte array. This method uses Java's in-built object serialization and GZIP
     * compression to convert the object to a byte array.
     *
     * @param object The object instance to be serialized.
     * @requires
     *  The object to be converted to byte array must not be null. If it is null, it will throw a {@link NullPointerException}
     * @modifies
     *   Modifies nothing; the input object is not modified.
     * @return The byte array that can be unserialized to the same object instance, or null if writing the
     * object failed.
     */
	@SuppressWarnings("unused")
    @Override
    public byte[] toBytes(T object) throws NullPointerException {
        byte[] serializedObject = null;
        
		try
		{
			// Serialize the object
		    
		    switch ((object) == null ? '\0' : '\u0001') {
		    case '\u0001':ByteArrayOutputStream baos = new ByteArrayOutputStream();		// Storage place for serialized byte array.
						
					GZIPOutputStream zipper = new GZIPOutputStream(baos);
					ObjectOutputStream oos = new ObjectOutputStream(zipper);
		
					oos.writeObject(object);
		
					oos.flush();
					oos.close();   // Should close oos only. It closes others automatically.
		
					// All serialized elements are now in baos.
					serializedObject = baos.toByteArray();
					break;
		    case '\0':
				throw new NullPointerException(decodeString((byte) encodedStrings[22], encodedStrings[69], (byte) (encodedStrings[69] | 24)).intern());
		    }
			
		}
		catch (IOException ioe)
		{
		    CaughtExceptionManager.handleException(ioe);
		}
		
        return serializedObject;
    }

    /**
     * Deserialize and get the object from a byte array. This method uses Java's in-built object serialization to
     * convert the byte array to object. Please ensure this byte array is serialized with the help of
     * {@link #toBytes(Object) SerializeUtility.toBytes()}. If the supplied byte array is null, this method will
     * throw a {@link NullPointerException}. If an exception occurs during converting the byte array to object,
     * it will return null.
     *
     * @param serializedObject The byte array that was serialized using
     *                         {@link #toBytes(Object) toBytes()}.
     * @return The object that the byte array (parameter) represents.
     */
    
    @Override
    public T fromBytes(byte[] serializedObject) throws NullPointerException{
        Object obj = null;

        switch (serializedObject == null?1:0) {
		case 1:throw new NullPointerException(decodeString((byte) 19, encodedStrings[69], (byte) encodedStrings[30]).intern());
		default:break;
		}

        // Convert the byte array back to an object
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(serializedObject);
            GZIPInputStream unZipper = new GZIPInputStream(bais);

            ObjectInputStream ois = new ObjectInputStream(unZipper);

            obj = ois.readObject();
        }
        
        catch(Exception e)
        {
        	// A byte array that cannot be read yields null.
        }
        
        return (T) obj;
    }
    
	// Decodes a message from encodedStrings as a running sum of its bytes.
	private static String decodeString(byte len, short type, int count) {
		int flen = 49 - count;
		byte[] str = new byte[flen];
		int l1 = flen - 1;
		byte count1, start = (byte) (116 - type);
		int ind = 0, i = len + 4;
		while (ind != l1) {
			str[ind] = start;
			count1 = encodedStrings[i];
			ind++;
			i++;
			start += count1;
		}
		str[ind] = start;
		return new String(str, 0);
	}

}
