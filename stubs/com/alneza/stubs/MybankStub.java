package com.alneza.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Stand-in for the MyBank (wangshang) gateway (a payment gateway is not rebuilt; this lets the
 * reconciliation code run here): plain HTTP on port mybank.stub.port (default 18082, as application.yml's
 * mybank.gateway-url). POST /gateway with the statement query (function bkcloudfunds.recon.query, fileDate)
 * answers the downloadUrl of the .txt statement the caller put in STATEMENTS/{yyyyMMdd}/, and its name as
 * outTradeNo; GET /files/{date}/{name}.txt serves it.
 * Start: main [port], or start() from a test (once per JVM; a held port means a stand-in of another JVM
 * on this machine serves).
 */
public class MybankStub {

    /** Folder the caller fills with .txt statements, one folder per statement date (yyyyMMdd). */
    public static final Path STATEMENTS = Paths.get(System.getProperty("mybank.stub.statements",
            System.getProperty("java.io.tmpdir") + "/mybank-stub/statements"));

    private static boolean started;

    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("mybank.stub.port", args[0]);
        start();
    }

    public static synchronized void start() throws IOException {
        if (started) return;
        started = true;
        int port = Integer.getInteger("mybank.stub.port", 18082);
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            System.out.println("MybankStub: port " + port + " is held, the stand-in running there serves: " + e.getMessage());
            return;
        }
        server.createContext("/gateway", ex -> respond(ex, () -> query(ex, port)));
        server.createContext("/files/", ex -> respond(ex, () -> {
            String[] path = ex.getRequestURI().getPath().split("/");
            Path file = path.length == 4 ? STATEMENTS.resolve(path[2]).resolve(path[3]) : null;
            if (file == null || !Files.isRegularFile(file)) {
                HuifuStub.send(ex, 404, "", "text/plain");
                return;
            }
            ex.sendResponseHeaders(200, Files.size(file));
            Files.copy(file, ex.getResponseBody());
        }));
        server.start();
    }

    /** The folder for the statements of one date (yyyyMMdd), created when missing. */
    public static Path statementFolder(String fileDate) throws IOException {
        return Files.createDirectories(STATEMENTS.resolve(fileDate));
    }

    private static void query(HttpExchange ex, int port) throws IOException {
        JSONObject request = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject respInfo = new JSONObject(), answer = new JSONObject();
        String fileDate = request.getString("fileDate");
        Optional<Path> statement = Optional.empty();
        boolean known = "bkcloudfunds.recon.query".equals(request.getString("function"));
        if (known && fileDate != null && Files.isDirectory(STATEMENTS.resolve(fileDate))) {
            try (Stream<Path> files = Files.list(STATEMENTS.resolve(fileDate))) {
                statement = files.filter(p -> p.toString().endsWith(".txt")).sorted().findFirst();
            }
        }
        if (statement.isPresent()) {
            String name = statement.get().getFileName().toString();
            respInfo.put("resultStatus", "S");
            respInfo.put("resultCode", "0000");
            respInfo.put("resultMsg", "SUCCESS");
            answer.put("downloadUrl", "http://localhost:" + port + "/files/" + fileDate + "/" + name);
            answer.put("outTradeNo", name.substring(0, name.length() - 4));
        } else {
            respInfo.put("resultStatus", "F");
            respInfo.put("resultCode", known ? "STMT_NOT_READY" : "UNSUPPORTED");
            respInfo.put("resultMsg", known ? "对账单不存在：" + fileDate : "不支持的接口：" + request.getString("function"));
        }
        answer.put("respInfo", respInfo);
        HuifuStub.send(ex, 200, answer.toJSONString(), "application/json");
    }

    interface Action {
        void run() throws IOException;
    }

    private static void respond(HttpExchange ex, Action action) {
        try {
            action.run();
        } catch (Exception e) {
            try {
                HuifuStub.send(ex, 500, String.valueOf(e), "text/plain");
            } catch (IOException ignored) {
                // the answer was already under way
            }
        } finally {
            ex.close();
        }
    }
}
