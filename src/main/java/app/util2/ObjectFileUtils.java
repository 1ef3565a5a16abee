/*
 * Stores one object per file in the app's internal storage with Java serialization and reads it
 * back. saveObject replaces the file's contents through MODE_PRIVATE, and loadObject returns null
 * for a missing file or any read failure. Errors are printed and never thrown, so callers see only
 * a null result.
 */
package app.util2;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象存储工具类
 */
public class ObjectFileUtils {

    /**
     * vobj and everything it references must be Serializable, or writeObject throws
     * NotSerializableException. The file has already been opened and truncated by then, so a later
     * loadObject returns null for it.
     */
    public static void saveObject(Context context, String fileName, Object vobj) {
        FileOutputStream outStream = null;
        ObjectOutputStream objectOut = null;
        try {
            outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(outStream);
            objectOut.writeObject(vobj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static Object loadObject(Context context, String fileName) {
        // Checked before opening, so an absent file returns null without printing an exception.
        if (!context.getFileStreamPath(fileName).exists())
            return null;
        FileInputStream inputStream = null;
        ObjectInputStream objectIn = null;
        Object object = null;
        try {
            inputStream = context.openFileInput(fileName);
            objectIn = new ObjectInputStream(inputStream);
            // The caller must cast the result; if the stored data no longer matches its class,
            // readObject throws and the result is null.
            object = objectIn.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (objectIn != null) {
                    objectIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return object;
    }
}
