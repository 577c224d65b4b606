/*
 * Runs the TCP side of local sync. init binds a ServerSocket on the given ip to the first usable
 * port from discovery.ports() and accepts clients on an IO thread. It hands each client to process
 * on its own IO thread. process reads one length-prefixed request into a temp file. It treats a
 * short request as a discovery reply; otherwise it passes the request to SpcManager and streams
 * back the length-prefixed response. isActive, serverSocket, ip and port are shared by the caller,
 * the accept loop and shutdownServer.
 */
package com.cyvatro.localsync.discovery;

import android.os.AsyncTask;

import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.api.ifc.SpcException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class SocketServer {
    /**
     * Read by the accept loop and the init retry loop on other threads. Clearing it stops both
     * once the current accept or attempt ends.
     */
    public volatile boolean isActive;
    public String ip = null;
    public int port = -1;

    public ServerSocket serverSocket = null;
    public final Discovery discovery;
    public final DiscoveryInfo discoveryInfo;
    public final SpAppManager spAppManager;


    public SocketServer(Discovery discovery, DiscoveryInfo discoveryInfo) {
        this.discovery = discovery;
        this.discoveryInfo = discoveryInfo;
        this.spAppManager = discovery.spAppManager;
    }

    public boolean isStarted() {
        // True only when an ip and port are recorded (not null and -1) and the server has not
        // fully stopped. Because stopServer resets ip to null, this is false after a stop even
        // while isActive is still true.
        return getServerIP() != null && getServerPort() != -1 && !reallyStopped();
    }

    public boolean reallyStopped() {
        return !isActive && serverSocket == null;
    }

    public String getServerIP() {
        return ip;
    }

    public int getServerPort() {
        return port;
    }

    /**
     * Clears isActive, then closes the socket on a background task. The calling thread blocks,
     * polling every 100 ms, until serverSocket is null. Closing the socket makes the blocked
     * accept in init throw, which lets that loop see isActive and exit.
     */
    public void shutdownServer() {
        isActive = false;
        MiscMethods.executeTask(new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                stopServer();
                return null;
            }
        }, new Void[0]);

        while (!reallyStopped()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                SpLog.logException(e);
            }
        }
    }

    public void init(final String ip) {
        isActive = true;
        AsyncUtils.startOnIo(() -> {
            long startTime = System.currentTimeMillis();
            // The 5 second limit only bounds retries across failed binds. Once a port is bound,
            // the inner accept loop runs for as long as isActive stays true.
            while (System.currentTimeMillis() - startTime <= 5000 && isActive) {
                Integer ports[] = discovery.ports();
                for (int port : ports) {
                    try {
                        stopServer(); // if exeption occured after accept to serverSocket
                        if (!isActive) {
                            break;
                        }
                        serverSocket = getServerSocket(ip, port);
                        SocketServer.this.ip = ip;
                        SocketServer.this.port = port;
                        Discovery.show("Server started on: " + getServerIP() + ":" + getServerPort());

                        while (isActive) {
                            final Socket client = serverSocket.accept();
                            Discovery.show("Close client " + client.toString());
                            if (discovery.isVisibleForLocalSync()) {
                                // Each client gets its own IO thread so that accept can return to
                                // waiting at once. When the device is not visible for local sync,
                                // the connection is closed without being read.
                                AsyncUtils.startOnIo(() -> process(client));
                            } else {
                                client.close();
                            }
                        }
                    } catch (Throwable th) {
                        // Any failure lands here, including the one thrown when shutdownServer
                        // closes the socket. After a 500 ms pause the loop moves on to the next
                        // port.
                        SpLog.logException(th);
                        Discovery.show("Server failed " + th.toString());
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            SpLog.logException(e);
                        }
                    }
                } // end for
            }// end while loop

            stopServer();
        });
    }

    public void process(Socket client) {
        Discovery.show(client.getInetAddress().toString());
        File request = null;
        try {
            request = File.createTempFile("request", ".temp");
            if (request.exists())
                request.delete();
            request.createNewFile();
            InputStream in = client.getInputStream();
            if (in == null) {
                return;
            }
            readQueryToFile(in, request, discovery);

            try {
                // An empty file means either that readQueryToFile failed and deleted the file, or
                // that the client sent no payload. In both cases nothing is answered.
                if (request.length() == 0) return;
                // Requests under 1024 bytes are first offered to Discovery as a discovery reply.
                // For example, a 300-byte request goes to parseDiscoveryResponse and falls through
                // to local sync only if that returns false. A 5000-byte request goes straight to
                // processIncomingLocalSync.
                if (request.length() < 1024 && parseDiscoveryResponse(request)) {
                    SpLog.log("response was discovery, we are done");
                } else {
                    processIncomingLocalSync(client, request);
                }
            } catch (Exception th) {
                SpLog.logException(th);
            }
        } catch (Throwable th2) {
            try {
                SpLog.logException("Process", th2);
            } finally {
                try {
                    if (request != null && request.exists())
                        request.delete();
                } catch (Throwable th3) {
                    SpLog.logException(th3);
                }
                if (!client.isClosed()) {
                    try {
                        client.close();
                    } catch (Exception e) {
                        SpLog.logException(e);
                    }
                }
            }
        } finally {
            try {
                if (request != null && request.exists())
                    request.delete();
            } catch (Throwable th4) {
                SpLog.logException(th4);
            }
            if (!client.isClosed()) {
                try {
                    client.close();
                } catch (Exception e2) {
                    SpLog.logException(e2);
                }
            }
        }
    }

    public final void readQueryToFile(InputStream is, File request, Discovery discovery) {
        OutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(is);
            out = new FileOutputStream(request);

            // get length
            int increasingSizeSend = in.readInt();
            // The length prefix is converted with Discovery.little2big, the counterpart of the
            // big2little that senders use, before it is compared with the byte count.
            int fullDataSize = Discovery.little2big(increasingSizeSend);
            SpLog.log("SocketServer.readQueryToFile(): Full length1: BE: " + fullDataSize + ">> LE:" + increasingSizeSend);

            byte[] buffer = new byte[1024];
            int length = -1;
            int sumLength = 0;

            // Reads in 1024-byte chunks until at least the announced total has been written. With
            // 2500 announced and full reads, the chunks are 1024, 1024 and 452 bytes. The check
            // comes after each write, so any extra bytes arriving in the same read are also
            // written.
            do {
                length = in.read(buffer);
                sumLength += length;

                if (length < 0) {
                    // At end of stream the -1 has already been added to sumLength, so sumLength -
                    // length is the count actually received. Fewer bytes than announced throws,
                    // and the catch then deletes the partial file.
                    if (sumLength - length < fullDataSize) {
                        throw new EOFException("Request ended before the announced length");
                    }
                    break;
                }

                out.write(buffer, 0, length);

            } while (sumLength < fullDataSize);

            out.close();
        } catch (Exception e) {
            SpLog.logException(e);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    SpLog.logException(e2);
                }
            }
            request.delete();
        }
    }

    public final boolean parseDiscoveryResponse(File request) throws IOException {
        InputStream is = new FileInputStream(request);
        // Only called for files under 1024 bytes, so the whole request is read into memory before
        // Discovery decides whether it is a discovery reply.
        int fullDataSize = (int) request.length();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        int sumLength = 0;

        do {
            length = is.read(buffer);
            sumLength += length;

            if (length < 0) {
                break;
            }

            baos.write(buffer, 0, length);
        } while (sumLength < fullDataSize);


        baos.close();
        is.close();
        byte[] data = baos.toByteArray();
        return discovery.parseDiscoveryResponse(discoveryInfo, data);
    }

    public final void processIncomingLocalSync(Socket clientSocket, File request) throws IOException, SpcException {
        File response = null;
        try {
            response = File.createTempFile("response", ".temp");
            if (response.exists())
                response.delete();
            response.createNewFile();

            DataOutputStream out = new DataOutputStream(clientSocket.getOutputStream());

            SpcManager spcManager = spAppManager.getSpcManager();
            SPDBManager spdbManager = spAppManager.getSpdbManager();
            // SpcManager reads the request file and writes its answer to the response file. If the
            // response file stays empty, nothing is sent back and process simply closes the
            // client.
            spcManager.localSyncProcessMessage(request.getAbsolutePath(), response.getAbsolutePath(), spdbManager);

            if (response.length() > 0) {
                InputStream is = new FileInputStream(response);
                try {
                    int increasingSizeSend = (int) response.length();
                    SpLog.log("SocketServer.processIncomingLocalSync(): Full length2: BE: " + increasingSizeSend + ">> LE:" + Discovery.big2little(increasingSizeSend));
                    // The reply uses the same framing as incoming requests: a 4-byte length
                    // converted with big2little, followed by the file's bytes.
                    out.writeInt(Discovery.big2little(increasingSizeSend));

                    byte[] buffer = new byte[1024];
                    int length = -1;
                    int sumLength = 0;

                    do {
                        length = is.read(buffer);
                        sumLength += length;
                        if (length < 0) {
                            break;
                        }
                        out.write(buffer, 0, length);
                    } while (sumLength < increasingSizeSend);
                } finally {
                    is.close();
                }
                // Closing this stream closes the socket's output stream, which in Java also closes
                // the socket.
                out.close();
            }
        } finally {
            try {
                if (response != null && response.exists())
                    response.delete();
            } catch (Throwable th) {
                SpLog.logException(th);
            }
        }
    }

    public final ServerSocket getServerSocket(String ip, int port) throws Exception {
        ServerSocket ssck = new ServerSocket();
        try {
            ssck.setReuseAddress(true);
        } catch (SocketException e) {
            SpLog.logException(e);
        }

        try {
            // The backlog allows 150 pending connections. A failed bind closes the unbound socket
            // and rethrows, so that init moves on to the next port.
            ssck.bind(new InetSocketAddress(ip, port), 150);
        } catch (Exception e) {
            ssck.close();
            throw e;
        }
        long start = System.currentTimeMillis();
        while (!ssck.isBound()) {
            long now = System.currentTimeMillis();
            if (now - start >= 5000) {
                throw new Exception("Cann't bind to " + ip);
            }
            Thread.sleep(50);
        }
        return ssck;
    }

    public final void stopServer() {
        // Loops until the socket is closed, retrying close if it throws. On success it clears
        // serverSocket, ip and port, so reallyStopped and isStarted both see the server as down.
        while (serverSocket != null && !serverSocket.isClosed()) {
            try {
                serverSocket.close();
                serverSocket = null;
                Discovery.show("Server stopped on: " + getServerIP() + ":" + getServerPort());
                ip = null;
                port = -1;
            } catch (Exception e) {
                SpLog.logException(e);
            }
        }
    }
}
