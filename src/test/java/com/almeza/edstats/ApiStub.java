package com.almeza.edstats;

import java.io.File;
import java.net.URI;
import java.net.Socket;

/** Runs the REST API stand-in (stubs/RestApiStub.java) on the port of the address that surefire gives the app (edstats.api). */
public final class ApiStub {

    /**
     * Read once, at class load, from the edstats.api property; if the property is missing,
     * URI.create gets null and class initialisation fails.
     */
    public static final int PORT = URI.create(System.getProperty("edstats.api")).getPort();
    private static Process process;

    private ApiStub() {
    }

    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/RestApiStub.java", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            try (Socket socket = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the REST API stand-in did not start");
    }

    public static synchronized void stop() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }
}
