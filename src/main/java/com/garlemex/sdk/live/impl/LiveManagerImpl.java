package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.live.LiveManager;
import com.garlemex.sdk.live.event.LiveEventListener;
import com.garlemex.sdk.live.impl.channel.LiveChannelBuilder;
import com.garlemex.sdk.live.impl.channel.LiveResponseReader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 *
 * Implementation of live service.
 *
 */
public final class LiveManagerImpl implements LiveManager {

  /**
   * Implements a SocketFactory for handling living connection with the
   *     server.
   *
   */
  private static final class LiveSocketFactory implements SocketFactory {

    /** List of managed sockets by this factory.
     * This list is used to manage time out threads anytime we want. */
    private List<Socket> sockets = new ArrayList<Socket>();

    /* (non-Javadoc)
     * @see org.apache.http.conn.scheme.SocketFactory#connectSocket(java.net.Socket,
     *     java.lang.String, int, java.net.InetAddress, int,
     *     org.apache.http.params.HttpParams)
     */
    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
        int localPort, HttpParams params) throws UnknownHostException, IOException,
        ConnectTimeoutException {
      if (sock.isClosed()) {
        return sock;
      }
      InetSocketAddress target = new InetSocketAddress(host, port);
      int connectionTimeout = HttpConnectionParams.getConnectionTimeout(params);
      sock.setSoTimeout(connectionTimeout);
      sock.connect(target);
      return sock;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Socket createSocket() throws IOException {
      // Forget the sockets closed since, as the connections are renewed.
      for (Iterator<Socket> it = sockets.iterator(); it.hasNext();) {
        if (it.next().isClosed()) {
          it.remove();
        }
      }
      Socket result = new Socket();
      sockets.add(result);
      return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSecure(Socket sock) {
      return false;
    }

    /**
     * Close All opened sockets. Used to avoid zombie threads after calling Shutdown() method.
     */
    public synchronized  void closeSockets() {
      for (Socket socket : sockets) {
        if ((socket != null) && (!socket.isClosed())) {
          try {
            if (socket.isConnected() && !socket.isInputShutdown()) {
              socket.shutdownInput();
            }
            socket.close();
          } catch (IOException e) {
            // no problem, socket was already closed
          }
        }
      }

    }
  }

  private static int instanceCount = 0;
  private LiveReceiverApi receiver = null;
  private LiveSender sender = null;
  private LiveSocketFactory socketFactory = new LiveSocketFactory();

  /**
   * Constructor.
   * @param urlLiveBase        Url where the live requests should be sent.
   * @param deezerToken        The access token in use.
   * @param keepaliveDelay     Period between keep alive pings when no event occur.
   */
  public LiveManagerImpl(String urlLiveBase, String deezerToken, long keepaliveDelay) {
    if (urlLiveBase == null) {
      throw new IllegalArgumentException("LiveManager doesn't support null urlLiveBase.");
    }
    if (deezerToken == null) {
      throw new IllegalArgumentException("LiveManager doesn't support null deezerToken.");
    }
    instanceCount++;

    // params
    HttpParams httpParams = new BasicHttpParams();

    // socketFactory
    SchemeRegistry registry = new SchemeRegistry();
    registry.register(new Scheme("http", socketFactory, 80));
    registry.register(new Scheme("http-test", socketFactory, 4001));

    /* Utility class used to prepare all dialogs with the server. */
    LiveChannelBuilder liveChannelBuilder = new LiveChannelBuilder();
      /* HTTP client connection to the live server. */
    DefaultHttpClient httpClientSender = new DefaultHttpClient(new SingleClientConnManager(
        httpParams, registry), new BasicHttpParams());
    String urlLiveSend = urlLiveBase + "send/" + deezerToken;
    sender =  new LiveSenderThread(httpClientSender,
        liveChannelBuilder, urlLiveSend, keepaliveDelay, instanceCount);
    sender.start();

    DefaultHttpClient httpClientReceiver = new DefaultHttpClient(new SingleClientConnManager(
        httpParams, registry), new BasicHttpParams());
      /* Utility class used to convert server response to a LiveEvent according
       * to a predefined message format. */
    LiveResponseReader liveResponseReader = new LiveResponseReader();
    String urlLiveReceive = urlLiveBase + "recv/" + deezerToken;

      /* Receiver that contacts the server and dispatch read messages to listeners. */
    receiver = new LiveReceiver(httpClientReceiver,
        liveChannelBuilder, liveResponseReader, urlLiveReceive, keepaliveDelay, instanceCount);
  }

  /* (non-Javadoc)
   * @see com.garlemex.sdk.live.LiveManager#addListener(com.garlemex.sdk.live.event.LiveEventListener)
   */
  @Override
  public void addListener(LiveEventListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("The listener can't be null.");
    }
    receiver.addListener(listener);
  }

  /* (non-Javadoc)
   * @see com.garlemex.sdk.live.LiveManager#stop()
   */
  @Override
  public void stop() {
    // Close all open sockets to avoid zombie threads we have no idea to manage.
    socketFactory.closeSockets();
    if (receiver != null) {
      receiver.shutdown();
      receiver = null;
    }
    if (sender != null) {
      sender.shutdown();
    }
    sender = null;

  }
  /* (non-Javadoc)
   * @see com.garlemex.sdk.live.LiveManager#sendMessage(java.lang.String)
   */
  @Override
  public void sendMessage(String message) {
    if (sender == null) {
      return;
    }
    sender.send(message);
  }


}
