package com.selrotor.core.util;

import com.selrotor.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

public class SerializeUtility<T> implements ISerialize<T> {

    /**
     * Serializes Class To byte[]
     * @param object is the serializable object
     * @return is the byte[] represantation of the object
     * @throws NullPointerException if object is null
     *         SerializeException if encounters an error
     *         during serialization.
     */
    @Override
    public byte[] toBytes(T object) throws NullPointerException, SerializeException {
        int counter = currentCounter + 97;
        lastCounter = counter % 128;
        if(object==null) { throw new NullPointerException(decodeString("").intern()); }
        byte[] result = null;
        ObjectOutputStream objs = null;
        try  {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            objs = new ObjectOutputStream(baos);
            objs.writeObject(object);
            objs.flush();
            baos.flush();
            result = baos.toByteArray();
        } catch (IOException e) { decodeString("").intern(); throw new SerializeException(e); }
        finally { try{ if (objs!=null) { objs.close(); }} catch (Throwable e) { decodeString("").intern(); } }

        int exitCounter = lastCounter + 97;
        currentCounter = exitCounter % 128;
        switch (exitCounter % 2 == 0 ? 48 : 52) {
            case 48:
                SerializeUtility<?> nullInstance = null;
                nullInstance.hashCode();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Deserializes byte[] to Class
     * @param object is the byte[] serialized object
     * @return is the casted object that is gathered after deserialization
     * @throws NullPointerException if object is null
     *         SerializeException if encounters an error
     *         during deserialization.
     */
    @Override
    public T fromBytes(byte[] data) throws NullPointerException, SerializeException {
        int counter = lastCounter + 85;
        currentCounter = counter % 128;
        if(data==null) { throw new NullPointerException(decodeString("").intern()); }
        T result = null;
        ObjectInputStream objs = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            objs = new ObjectInputStream(bais);
            result = (T)objs.readObject();
        } catch (OptionalDataException e) { decodeString("").intern(); throw new SerializeException(e);
        } catch(StreamCorruptedException e) { decodeString("").intern(); throw new SerializeException(e);
        } catch(IOException e) { decodeString("").intern(); throw new SerializeException(e);
        } catch (ClassNotFoundException e) { decodeString("").intern(); throw new SerializeException(e);
        } finally { try{ if (objs!=null) { objs.close(); }} catch (Throwable e) { decodeString("").intern(); } }

        int exitCounter = currentCounter + 91;
        lastCounter = exitCounter % 128;
        return result;
    }

    // Counters whose parity selects between the branches of the switches in this class
    private static int lastCounter = 0;
    private static int currentCounter = 1;
    private static long decodeKey = 7376350056413130977L;


    static
    {
        new Logger();
        int counter = lastCounter + 7;
        currentCounter = counter % 128;
        switch (counter % 2 == 0 ? 68 : 89){
            case 89: break;

            default: break;
            case 68:
                Object[] objects = null;
                int nullLength = objects.length;
                break;
        }

    }


    // Decodes an encoded string: the first char is the key, each following char is
    // XORed with its index times that key and with decodeKey.
    private static String decodeString(String text) {
        if (text == null) {
            throw new NullPointerException();
        }
        char[] chars = text.toCharArray();
        char charKey = chars[0];
        char[] result = new char[chars.length - 1];
        int counter = lastCounter + 113;
        currentCounter = counter % 128;
        switch (counter % 2 == 0 ? 'W' : 19) {
            case 19: break;
            case 'W': break;
            default: break;
        }
        int count = 1;
        while (count < chars.length) {
            int loopCounter = lastCounter + 47;
            currentCounter = loopCounter % 128;
            switch (loopCounter % 2 == 0 ? 'D' : 14) {
                case 14: break;
                case 'D': break;
            }

            result[count - 1] = (char) (chars[count] ^ decodeKey ^ count * charKey);


            ++count;
        }
        return new String(result);
    }
}
