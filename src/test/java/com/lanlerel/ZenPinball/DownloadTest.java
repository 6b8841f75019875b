/*
 * Tests the download jobs the engine queues through JniLib: file downloads that resume from a work
 * file, memory downloads with an optional framed header, picture downloads decoded to raw pixels,
 * cancellation, shutdown and a ping. Bodies come from serve, a GameTest helper that returns a
 * local URL. Each received request is logged in requests as method, path, Range header and body.
 * runJob(uid) yields the status and result object reported for a job. Jobs take a uid, then a
 * progress id, where -1 means no progress reports.
 */
package com.lanlerel.ZenPinball;

import static org.junit.Assert.*;

import com.lanlerel.GameTest;
import com.lanlerel.px.JniLib;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

import stubs.ShadowJniLib;

public class DownloadTest extends GameTest {

    /** The 8 framing bytes (magic value, header size, little-endian), the header, then the body. */
    private static byte[] framed(int magic, int headerSize, String header, String body) {
        // The buffer holds 8 framing bytes plus the header and body lengths. getBytes uses the
        // platform charset, so the sizes match only for single-byte text such as the ASCII used
        // here. headerSize is separate from the header text so a test can state a wrong size.
        return ByteBuffer.allocate(8 + header.length() + body.length()).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(magic).putInt(headerSize).put(header.getBytes()).put(body.getBytes()).array();
    }

    private File workFile(String name) {
        // A download writes into tmp_<name>.tmp in the files folder before it becomes <name>. The
        // tests seed this file to force a resume, or watch its length to see progress.
        return new File(activity.getFilesDir(), "tmp_" + name + ".tmp");
    }

    @Test
    public void fileDownloadLandsInTheFilesFolderAndResumes() throws Exception {
        // Post data turns the request into a POST with no Range header, which is logged as null.
        String url = serve("hello".getBytes(), 0);
        JniLib.downloadFileToFile(1, -1, url, "post=1", "f.bin", false);
        DownloadFileToFileJob.Result result = (DownloadFileToFileJob.Result) runJob(1)[1];
        assertEquals(0, result.m_ErrorCode);
        // The result names the final file inside the files folder.
        assertEquals(activity.getFilesDir() + "/f.bin", result.m_FileName);
        assertEquals("hello", Files.readString(new File(result.m_FileName).toPath()));
        assertEquals("POST / null post=1", requests.get(0));

        // a work file left by an earlier run is resumed from its length
        Files.writeString(workFile("g.bin").toPath(), "abc");
        JniLib.downloadFileToFile(2, -1, url, "", "g.bin", false);
        assertEquals(0, runJob(2)[0]);
        // The 3-byte work file produces Range bytes=3- on a GET with an empty body, and the served
        // body is appended after the existing abc.
        assertEquals("GET / bytes=3- ", requests.get(1));
        assertEquals("abchello", Files.readString(new File(activity.getFilesDir(), "g.bin").toPath()));

        // an nvidia URL gets the file name and neither post data nor header
        JniLib.downloadFileToFile(3, -1, url + "nvidia/", "post=1", "h.bin", true);
        assertEquals(0, runJob(3)[0]);
        // On this URL the file name is appended to the path and the post data is dropped.
        assertEquals("GET /nvidia/h.bin null ", requests.get(2));
    }

    @Test
    public void memoryDownloadsReturnTheBytesHeaderAndPixels() throws Exception {
        String header = "name = x\nsize = 4\n";
        // The header's length goes into the framing, so the job reads exactly that many bytes as
        // header and the rest as body.
        String url = serve(framed(-1357432432, header.length(), header, "body"), 0);
        JniLib.downloadFileToMemory(1, -1, url, "", true);
        DownloadFileToMemoryJob.Result framed = (DownloadFileToMemoryJob.Result) runJob(1)[1];
        assertEquals(0, framed.m_ErrorCode);
        assertEquals(header.length(), framed.m_HeaderSize);
        assertEquals(header, new String(framed.m_Header, 0, framed.m_HeaderSize));
        // Data size 4 is the length of the body text.
        assertEquals(4, framed.m_DataSize);
        assertEquals("body", new String(framed.m_Data, 0, framed.m_DataSize));

        JniLib.downloadFileToMemory(2, -1, url, "", false);
        DownloadFileToMemoryJob.Result plain = (DownloadFileToMemoryJob.Result) runJob(2)[1];
        // Without framing, the whole response is data: 8 framing bytes + header length + 4.
        assertEquals(8 + header.length() + 4, plain.m_DataSize);

        // A 2x1 image with one opaque pixel and one fully transparent pixel.
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xff102030);
        image.setRGB(1, 0, 0x00000000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.stop(0);
        url = serve(png.toByteArray(), 0);
        JniLib.getJobManager().AddJob(new DownloadPictureToMemoryJob(3, -1, url));
        ByteBuffer pixels = ByteBuffer.wrap(((DownloadPictureToMemoryJob.Result) runJob(3)[1]).m_Data);
        // The result starts with width and height as big-endian shorts, then one RGBA int per
        // pixel: ARGB 0xff102030 becomes 0x102030ff.
        assertEquals(2, pixels.getShort());
        assertEquals(1, pixels.getShort());
        assertEquals(0x102030ff, pixels.getInt());
        // a transparent pixel comes out opaque
        assertEquals(0x000000ff, pixels.getInt());
        // data that is no picture fails the job, as on a device, where it decodes to nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        server.stop(0);
        JniLib.getJobManager().AddJob(new DownloadPictureToMemoryJob(4, -1, serve("data".getBytes(), 0)));
        // Undecodable data reports status -1.
        assertEquals(-1, runJob(4)[0]);
    }

    @Test
    public void badFramingFails() throws Exception {
        // A wrong magic value reports -1.
        String url = serve(framed(12345, 4, "size", ""), 0);
        JniLib.downloadFileToMemory(1, -1, url, "", true);
        assertEquals(-1, runJob(1)[0]);
        server.stop(0);
        // the header is said to be 100 bytes, but the stream ends after 10
        url = serve(framed(-1357432432, 100, "size = 4\n\n", ""), 0);
        JniLib.downloadFileToMemory(2, -1, url, "", true);
        // A short header read reports -3, which is distinct from the -1 for a bad magic or a
        // failed connection.
        assertEquals(-3, runJob(2)[0]);
        server.stop(0);
        // nothing listens any more
        JniLib.downloadFileToMemory(3, -1, url, "", false);
        assertEquals(-1, runJob(3)[0]);
    }

    /** Runs frames until the job writing that file has received something. */
    private void runUntilWritten(String name) throws InterruptedException {
        // The ten-second cap stops a stalled transfer from hanging the test. Each pass runs a
        // frame with preStep so job progress is handled.
        long end = System.currentTimeMillis() + 10000;
        while (workFile(name).length() == 0 && System.currentTimeMillis() < end) {
            JniLib.preStep();
            Thread.sleep(5);
        }
    }

    @Test
    public void cancelStopsQueuedAndRunningJobsAndProgressTicksOnlyWithAnId() throws Exception {
        // A 200 KiB body, large enough that the job is still receiving when it is cancelled.
        String url = serve(new byte[200 * 1024], 20);
        // Job 1 carries progress id 9; jobs 2 and 3 carry -1 and so tick nothing.
        JniLib.downloadFileToFile(1, 9, url, "", "slow.bin", false);
        JniLib.downloadFileToFile(2, -1, url, "", "never.bin", false);
        JniLib.downloadFileToFile(3, -1, url, "", "quiet.bin", false);
        // Job 2 is cancelled while still queued, so it never sends a request.
        JniLib.cancelJob(2);
        runUntilWritten("slow.bin");
        JniLib.preStep();
        // The tick carries the job's progress id, 9.
        assertEquals(9, last("onJobTick")[0]);
        JniLib.cancelJob(1);
        runJob(1);
        // A running job that is cancelled leaves neither its work file nor a final file.
        assertFalse(workFile("slow.bin").exists());
        assertFalse(new File(activity.getFilesDir(), "slow.bin").exists());

        // the next job runs without a progress id, so it ticks nothing
        int ticks = ShadowJniLib.calls("onJobTick").size();
        runUntilWritten("quiet.bin");
        JniLib.preStep();
        assertEquals(ticks, ShadowJniLib.calls("onJobTick").size());
        JniLib.cancelJob(3);
        runJob(3);
        // Only jobs 1 and 3, which were cancelled while running, report finishing; the queued job
        // 2 reports nothing.
        assertEquals(2, ShadowJniLib.calls("onJobFinished").size());
        // Only jobs 1 and 3 reached the server.
        assertEquals(2, requests.size());
    }

    @Test
    public void shutdownStopsTheRunningJobAndDropsQueuedOnes() throws Exception {
        String url = serve(new byte[200 * 1024], 20);
        JniLib.downloadFileToFile(1, -1, url, "", "slow.bin", false);
        JniLib.downloadFileToMemory(2, -1, url, "", false);
        runUntilWritten("slow.bin");
        controller.pause().stop().destroy();
        // Destroying the activity must leave no DownloadJob thread alive.
        assertEquals(0, threadsIn(DownloadJob.class, 0));
        // 50 frames 10 ms apart give any late result time to arrive, and none may.
        for (int frame = 0; frame < 50; frame++) {
            JniLib.preStep();
            Thread.sleep(10);
        }
        assertNotNull(last("shutdown"));
        assertTrue(ShadowJniLib.calls("onJobFinished").isEmpty());
        // The queued memory job was dropped before it connected, so there is one request and no
        // finish report.
        assertEquals(1, requests.size());
    }

    @Test
    public void pingSendsOneGet() throws Exception {
        // ping is appended to the served URL, and exactly one GET arrives.
        JniLib.PingURL(serve("ok".getBytes(), 0) + "ping");
        assertEquals("GET /ping null ", requests.get(0));
        assertEquals(1, requests.size());
    }
}
