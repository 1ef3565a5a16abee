/*
 * Part of the STAND-IN backend (see StubServer). The real server hosts the Google services bundle
 * (a zip of the four Google APKs) and the single APKs; none of them can be had or kept here, so
 * they are made on request: each APK is a minimal package linked by aapt (Debian's, against
 * android-framework-res) with the package name and version code the config names. StubServer
 * makes the other APKs its data names with apk() too.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class GoogleBundle {

    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /** Config key of each package's URL → [package name, config key of its version]. */
    private static final String[][] PACKAGES = {
            {"gmsurl", "com.google.android.gms", "gms_version"},
            {"playurl", "com.android.vending", "play_version"},
            {"playgameurl", "com.google.android.play.games", "playgame_version"},
            {"gsf", "com.google.android.gsf", "gsf_version"},
    };

    private GoogleBundle() {
    }

    /**
     * The bytes served as name when getGoogleServiceConfig names it: its "zip" is the bundle (each
     * package as "package.apk" at the configured version), its package URLs the single APKs.
     * Null for any other name.
     */
    static byte[] content(JsonObject config, String name) {
        if (config == null) {
            return null;
        }
        try {
            if (name.equals(fileName(config, "zip"))) {
                Map<String, byte[]> apks = new LinkedHashMap<>();
                for (String[] p : PACKAGES) {
                    apks.put(p[1] + ".apk", apk(p[1], config.get(p[2]).getAsLong()));
                }
                return zip(apks);
            }
            for (String[] p : PACKAGES) {
                if (name.equals(fileName(config, p[0]))) {
                    return apk(p[1], config.get(p[2]).getAsLong());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("could not make " + name, e);
        }
        return null;
    }

    private static String fileName(JsonObject config, String key) {
        if (!config.has(key)) {
            return null;
        }
        String url = config.get(key).getAsString();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** A minimal APK of this package and version code, linked by aapt. */
    public static byte[] apk(String packageName, long versionCode) throws IOException {
        File dir = Files.createTempDirectory("apk").toFile();
        try {
            File manifest = new File(dir, "AndroidManifest.xml");
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
                    + "    package=\"" + packageName + "\" android:versionCode=\"" + versionCode + "\""
                    + " android:versionName=\"" + versionCode + "\">\n"
                    + "  <uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\" />\n"
                    + "  <application android:label=\"" + packageName + "\" android:hasCode=\"false\" />\n"
                    + "</manifest>\n";
            Files.write(manifest.toPath(), xml.getBytes(StandardCharsets.UTF_8));
            File out = new File(dir, "out.apk");
            Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK,
                    "-F", out.getPath()).redirectErrorStream(true).start();
            byte[] log = StubServer.readAll(p.getInputStream());
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0 || !out.isFile()) {
                throw new IOException("aapt failed: " + new String(log, StandardCharsets.UTF_8));
            }
            return Files.readAllBytes(out.toPath());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
