package com.obbenix.stub;

import com.obbenix.Page;
import com.obbenix.base.common.Constant;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for the H5 page, whose server can't be had. Under Robolectric it starts the app as the launcher
 * does, then hands each line of the file named by -Dcalls (or of standard input), a JSON call such as
 * {"func":"getSysInfo"}, to the DWebView's page-facing interface as the page's script would, and prints the
 * JavaScript the app sends to the page. The stand-in servers that the jobs call run meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class PageStandIn {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(PageStandIn.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        new UpdateServer("1.0.9");
        UploadServer.start();
        FileServer files = new FileServer(Files.createTempDirectory("file-server"));
        ImServer im = new ImServer("demo", 0);
        Page page = Page.launch();
        Constant.buildURL("127.0.0.1:" + im.getPort()); // the IM server's address: HOST_URL
        System.out.println("file server " + files.url() + " (" + files.dir + "), IM server " + Constant.HOST_URL + ", token demo");
        int printed = print(0);
        String calls = System.getProperty("calls", "");
        try (BufferedReader in = new BufferedReader(calls.isEmpty() ? new InputStreamReader(System.in) : new FileReader(calls))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                System.out.println("page> " + line);
                System.out.println("return " + page.call(line));
                Thread.sleep(500); // answers that come from the network
                Page.idle();
                printed = print(printed);
            }
        }
    }

    private static int print(int from) {
        List<String> sent = Page.sent();
        for (String js : sent.subList(from, sent.size())) {
            System.out.println("app> " + js);
        }
        return sent.size();
    }
}
