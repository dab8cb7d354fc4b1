/*
 * Turns a Serializable object into bytes with Java object serialization and back, using in-memory
 * streams. Each method closes its streams in finally. An exception during the conversion is
 * printed and the method returns null instead of throwing.
 */
package cn.quavatro.base.utills;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableUtil {


    public static byte[] getSerializationData(Serializable data) {
        byte[] byteData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(data);
            objectOutputStream.flush();
            // The bytes are copied only after flush, so object data buffered in the
            // ObjectOutputStream has reached the byte array.
            byteData = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return byteData;
    }

    public static <T extends Serializable> T getDeserializeData(byte[] byteData) {
        // A null byteData makes this constructor throw before the try, so that case does not turn
        // into a null result.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteData);
        ObjectInputStream objectInputStream = null;
        T data = null;
        try {
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            // The cast is unchecked, so a stored object of another type is not caught here and
            // shows up as a ClassCastException where the caller uses the result.
            data = (T)objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                byteArrayInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
