// Plain stand-in for the virtual-app engine, which can't be had.
package app.virtual.base;

import android.content.Context;
import android.os.Parcel;

import com.elrozo.virtual.client.core.VirtualCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * State kept as a marshalled Parcel in a file of the engine's context: magic, then version, then
 * the subclass's data. save() writes the file; read() loads it back and returns false when it is
 * missing or its magic is wrong.
 */
public abstract class BaseParcel {
    protected final VirtualCore core;

    protected BaseParcel(VirtualCore core) {
        this.core = core;
    }

    /** Reads the magic at the parcel's position; true when it is this format's. */
    public abstract boolean isValid(Parcel in);

    public abstract int getVersion();

    public abstract void writeMagic(Parcel out);

    public abstract void writeConfigs(Parcel out);

    public abstract void readConfigs(Parcel in, int version);

    /** Called when the store is dropped. */
    public void onDestroy() {
    }

    /** The file in the engine context's files dir; by default named after the class. */
    public File getFile() {
        Context ctx = core != null ? core.getContext() : null;
        if (ctx == null) {
            return null;
        }
        return new File(ctx.getFilesDir(), "virtual/" + getClass().getSimpleName() + ".parcel");
    }

    public boolean save() {
        File file = getFile();
        if (file == null) {
            return false;
        }
        Parcel p = Parcel.obtain();
        try {
            writeMagic(p);
            p.writeInt(getVersion());
            writeConfigs(p);
            byte[] bytes = p.marshall();
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            p.recycle();
        }
    }

    public boolean read() {
        File file = getFile();
        if (file == null || !file.isFile()) {
            return false;
        }
        Parcel p = Parcel.obtain();
        try {
            byte[] bytes = readAll(file);
            p.unmarshall(bytes, 0, bytes.length);
            p.setDataPosition(0);
            if (!isValid(p)) {
                return false;
            }
            int version = p.readInt();
            readConfigs(p, version);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            p.recycle();
        }
    }

    private static byte[] readAll(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
