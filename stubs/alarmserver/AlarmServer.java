// Stand-in for the alarm server that NotificationService polls, which cannot be had. JDK only, on 127.0.0.1.
// Run: java stubs/alarmserver/AlarmServer.java PORT
// Each line "IMEI TEXT" on standard input adds an alarm for that device at the current time in milliseconds.
package alarmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps alarms per device in memory and answers the service's POST with, for each requested
 * device in order, its alarms newer than the lastUpdates entry at the same index, or the string
 * "null" when there are none; errcode 1 and no alarms when the access token is empty.
 */
public class AlarmServer {
  private final Map<String, List<String[]>> alarms = new HashMap<>();
  private final HttpServer server;
  private int requests;
  private String lastRequest = "";

  public AlarmServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** Adds an alarm with the given time for the device. */
  public synchronized void add(String imei, long time, String text) {
    alarms.computeIfAbsent(imei, k -> new ArrayList<>()).add(new String[] {Long.toString(time), text});
  }

  /** The number of requests received so far. */
  public synchronized int requests() {
    return requests;
  }

  /** The body of the last request received. */
  public synchronized String lastRequest() {
    return lastRequest;
  }

  private void handle(HttpExchange exchange) throws IOException {
    String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String answer;
    synchronized (this) {
      requests++;
      lastRequest = request;
      answer = answer(request);
    }
    System.out.println("POST " + request + " -> " + answer);
    byte[] body = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private String answer(String request) {
    Matcher token = Pattern.compile("\"accessToken\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(request);
    if (!token.find() || token.group(1).isEmpty()) {
      return "{\"errcode\":1,\"alarms\":[]}";
    }
    List<String> devices = list(request, "devices");
    List<String> lastUpdates = list(request, "lastUpdates");
    StringBuilder out = new StringBuilder("{\"errcode\":0,\"alarms\":[");
    for (int i = 0; i < devices.size(); i++) {
      long last = i < lastUpdates.size() ? Long.parseLong(lastUpdates.get(i)) : 0;
      StringBuilder newer = new StringBuilder();
      for (String[] alarm : alarms.getOrDefault(devices.get(i), new ArrayList<>())) {
        if (Long.parseLong(alarm[0]) > last) {
          newer.append(newer.length() == 0 ? "" : ",").append("{\"time\":").append(alarm[0])
              .append(",\"alarm\":\"").append(alarm[1].replace("\\", "\\\\").replace("\"", "\\\""))
              .append("\"}");
        }
      }
      out.append(i == 0 ? "" : ",").append("{\"imei\":").append(devices.get(i)).append(",\"alarms\":")
          .append(newer.length() == 0 ? "\"null\"" : "[" + newer + "]").append("}");
    }
    return out.append("]}").toString();
  }

  /** The numbers of a JSON array of numbers, or of numeric strings, in the request. */
  private static List<String> list(String request, String name) {
    List<String> values = new ArrayList<>();
    Matcher array = Pattern.compile("\"" + name + "\":\\[([^\\]]*)\\]").matcher(request);
    if (array.find()) {
      for (String value : array.group(1).split(",")) {
        if (!value.isBlank()) values.add(value.replace("\"", "").trim());
      }
    }
    return values;
  }

  public static void main(String[] args) throws IOException {
    AlarmServer server = new AlarmServer(Integer.parseInt(args[0]));
    System.out.println("alarm server on http://127.0.0.1:" + server.port() + "/");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = in.readLine()) != null; ) {
      String[] parts = line.trim().split("\\s+", 2);
      if (parts.length == 2) {
        server.add(parts[0], System.currentTimeMillis(), parts[1]);
      }
    }
  }
}
