/*
 * Tests ReportService's kill-log upload by starting it with the kill-log action, and
 * DeviceReportUtil's device report after login, each against the stub server reached through
 * server.state(). killLog() writes a one-line log into the app's kill-log cache directory, and
 * startKillLogReport() creates the service and delivers one start command. Each case calls
 * settle() before reading what the server recorded or whether the log file remains.
 */
package com.symerio.miaosha.worthbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.MiaoShaApplication;
import com.symerio.miaosha.service.ReportService;
import com.symerio.miaosha.util.DeviceReportUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Map;
import java.util.zip.ZipInputStream;

/** The kill-log upload of ReportService (the pay reports run through the web view in ShoppingWebViewTest) and the device report. */
public class ReportServiceTest extends AppTestBase {

    @Test
    public void killLogIsZippedUploadedAndClearedOnCode200() throws Exception {
        File log = killLog();
        startKillLogReport();
        settle();
        byte[] zip = null;
        // Keeps the last uploaded file whose key is under /upload/killlog/. If none arrived, zip
        // stays null and the next assertion fails with a NullPointerException.
        for (Map.Entry<String, byte[]> file : server.state().files.entrySet()) {
            if (file.getKey().startsWith("/upload/killlog/")) {
                zip = file.getValue();
            }
        }
        // The first zip entry must carry the log file's own name. The body is not checked.
        assertEquals(log.getName(), new ZipInputStream(new ByteArrayInputStream(zip)).getNextEntry().getName());
        // The file is deleted only after the successful answer.
        assertFalse(log.exists());
    }

    @Test
    public void killLogStaysWhenTheUploadFails() throws Exception {
        File log = killLog();
        startKillLogReport();
        Thread.sleep(1000); // /report/urlhistory has answered; its callback waits for the main looper
        server.state().slots.clear(); // so the upload is refused (403)
        settle();
        assertTrue(log.exists());
    }

    @Test
    public void deviceReportAfterLoginLinksTheDeviceToTheUser() {
        login();
        new DeviceReportUtil(RuntimeEnvironment.getApplication()).reportDeviceDetail("reg-2", "reg-1");
        settle();
        JsonObject device = null;
        // The device is found by its new regid. reportDeviceDetail takes the new regid first and
        // the old one second, which is why oldRegid is expected to be "reg-1".
        for (JsonObject d : server.state().devices.values()) {
            if ("reg-2".equals(d.get("mipushRegid").getAsString())) {
                device = d;
            }
        }
        assertEquals(PHONE, device.get("phone").getAsString());
        assertEquals("reg-1", device.get("oldRegid").getAsString());
        assertEquals("0", device.get("pushable").getAsString());
    }

    private static File killLog() throws Exception {
        // The name only needs the .txt suffix and must sit in the directory the service reads
        // from.
        File log = new File(MiaoShaApplication.getInstance().getLocalStorageUtil().getKillLogCacheAbsoluteDir(), "1434600000000.txt");
        FileWriter out = new FileWriter(log);
        out.write("aHR0cDovL2g1Lm0udGFvYmFvLmNvbS8=\n");
        out.close();
        return log;
    }

    /** As the push command txx://fetchlog starts it. */
    private static void startKillLogReport() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportService.class)
                .putExtra("service_report_action", "service_report_kill_log_action");
        // Flags 0 and start id 1, as a system start would pass them.
        Robolectric.buildService(ReportService.class, intent).create().startCommand(0, 1);
    }
}
