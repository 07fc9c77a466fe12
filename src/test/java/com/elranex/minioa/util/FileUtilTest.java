/*
 * Runs FileUtil against a StubServer on a free loopback port and against a zip built in memory.
 * The upload test sends a 3000-byte file, takes the name uploadToServer returns and downloads it
 * back from /pic/ to compare bytes. A missing file must give an empty name. The archive test
 * writes two files and an explicit directory entry, unpacks them into a folder that does not exist
 * yet, and reads them back.
 */
package com.elranex.minioa.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/** FileUtil: uploads to the upload host, and the unpacking of the web container's archive. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadAnswersTheNameTheServerStoredTheFileUnder() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        String base = "http://127.0.0.1:" + port;
        StubServer server = new StubServer(URI.create(base + "/api/"), URI.create(base + "/upload/")).start();
        try {
            byte[] data = new byte[3000];
            for (int i = 0; i < data.length; i++) {
                // The cast wraps every 256 bytes, so the 3000 bytes cycle through every value,
                // including 13 and 10; any line-based or text handling would change them.
                data[i] = (byte) i; // binary, with CR and LF bytes in it
            }
            File photo = tmp.newFile("photo.jpg");
            Files.write(photo.toPath(), data);

            String name = FileUtil.uploadToServer("file://" + photo.getPath(), base + "/upload/");
            assertFalse("upload failed", name.isEmpty());
            ByteArrayOutputStream stored = new ByteArrayOutputStream();
            try (InputStream in = new URL(base + "/pic/" + name).openStream()) {
                in.transferTo(stored);
            }
            assertArrayEquals(data, stored.toByteArray());

            // A missing file gives "" instead of throwing an exception.
            assertEquals("", FileUtil.uploadToServer(new File(tmp.getRoot(), "missing.jpg").getPath(), base + "/upload/"));
        } finally {
            // The server belongs to this test alone, so it is stopped in finally even when an
            // assertion fails.
            server.stop();
        }
    }

    @Test
    public void archiveUnpacksIntoItsFolders() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("www/index.html"));
            out.write("<html>首页</html>".getBytes(StandardCharsets.UTF_8));
            // The directory entry carries no data, and the first file's folder is never listed on
            // its own, so unpacking has to create parent folders.
            out.putNextEntry(new ZipEntry("www/js/"));
            out.putNextEntry(new ZipEntry("www/js/app.js"));
            out.write("var a = 1;".getBytes(StandardCharsets.UTF_8));
        }
        // Neither "rokh" nor "app" exists yet; unpackArchive must create the target folder.
        File target = new File(tmp.getRoot(), "rokh/app");

        FileUtil.unpackArchive(new ByteArrayInputStream(zip.toByteArray()), target.getPath());

        // The content includes Chinese, so the bytes must be written unchanged for the UTF-8 read
        // to match.
        assertEquals("<html>首页</html>", new String(Files.readAllBytes(new File(target, "www/index.html").toPath()), StandardCharsets.UTF_8));
        assertEquals("var a = 1;", new String(Files.readAllBytes(new File(target, "www/js/app.js").toPath()), StandardCharsets.UTF_8));
    }
}
