package com.zaldarex.server.testing;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.ee10.websocket.jakarta.server.config.JakartaWebSocketServletContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

/**
 * The packaged web applications (the main one at "/" and, where it is built, the metric server at
 * "/metric") started once per test run in an embedded Jetty on a free port, with a new workspace
 * under the build directory.
 */
public final class RunningServer {

    private static String baseUrl;

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NEVER).build();

    private RunningServer() {
    }

    /** The server's base URL, ending in "/"; the server is started on the first call. */
    public static synchronized String url() {
        if (baseUrl == null) {
            try {
                start();
            } catch (Exception e) {
                throw new IllegalStateException("server did not start", e);
            }
        }
        return baseUrl;
    }

    private static void start() throws Exception {
        final File buildDir = new File(System.getProperty("rtcp.build.dir", "target"));
        // a workspace prepared beforehand (rtcp.workspace) is used as it is, the default one is made anew
        final String prepared = System.getProperty("rtcp.workspace");
        final Path workspace = prepared != null ? Path.of(prepared) : new File(buildDir, "it-workspace").toPath();
        if (prepared == null && Files.exists(workspace)) {
            try (Stream<Path> paths = Files.walk(workspace)) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        final int port = freePort();
        System.setProperty("rtcp.broker.port", String.valueOf(freePort()));
        System.setProperty("rtcp.workspace", workspace.toString());
        System.setProperty("rtcp.baseUrl", "http://localhost:" + port + "/");
        // the activity log purge runs every 5 s instead of hourly (its first run stays a minute after start)
        System.setProperty("rtcp.purgeLog.periodMillis", "5000");
        final Server server = new Server();
        final ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        final ContextHandlerCollection contexts = new ContextHandlerCollection();
        contexts.addHandler(webApp(System.getProperty("rtcp.webapp"), "/"));
        final File metric = new File(buildDir, "metric");
        if (metric.isDirectory()) {
            contexts.addHandler(webApp(metric.getPath(), "/metric"));
        }
        server.setHandler(contexts);
        // stopped when the JVM ends, so the web applications' destroy methods run
        server.setStopAtShutdown(true);
        server.start();
        for (var handler : contexts.getHandlers()) {
            final Throwable failure = ((WebAppContext) handler).getUnavailableException();
            if (failure != null) {
                throw new IllegalStateException("web application failed", failure);
            }
        }
        baseUrl = "http://localhost:" + connector.getLocalPort() + "/";
    }

    /** Starts the server in a process of its own (rtcp.workspace for a prepared workspace) and prints its URL. */
    public static void main(final String[] args) {
        System.out.println("RunningServer at " + url());
    }

    /** A server in a process of its own on a prepared workspace; closing it stops the process. */
    public static final class Forked implements AutoCloseable {
        /** The server's base URL, ending in "/". */
        public final String url;
        private final Process process;

        private Forked(final Process process, final String url) {
            this.process = process;
            this.url = url;
        }

        @Override
        public void close() throws InterruptedException {
            process.destroy();
            process.waitFor();
        }
    }

    /** Starts the server on the workspace in a process of its own (more options as "-Dname=value") and waits for it. */
    public static Forked fork(final Path workspace, final String... options) throws IOException, InterruptedException {
        final File out = workspace.resolve("server.out").toFile();
        final java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of(
                System.getProperty("java.home") + "/bin/java", "--add-opens", "java.base/java.lang=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), "-Drtcp.workspace=" + workspace,
                "-Drtcp.webapp=" + System.getProperty("rtcp.webapp"), "-Drtcp.build.dir=" + System.getProperty("rtcp.build.dir")));
        command.addAll(java.util.List.of(options));
        command.add(RunningServer.class.getName());
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        String log = "";
        for (long end = System.currentTimeMillis() + 120_000; !log.contains("RunningServer at ") && process.isAlive()
                && System.currentTimeMillis() < end; Thread.sleep(500)) {
            log = Files.readString(out.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        final java.util.regex.Matcher url = java.util.regex.Pattern.compile("RunningServer at (\\S+)").matcher(log);
        if (!url.find()) {
            process.destroy();
            throw new IllegalStateException("the server did not start:\n" + log);
        }
        return new Forked(process, url.group(1));
    }

    private static int freePort() throws IOException {
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    private static WebAppContext webApp(final String dir, final String contextPath) {
        final WebAppContext context = new WebAppContext(dir, contextPath);
        // Classes come from the test class path first, so tests and server share one copy of each.
        context.setParentLoaderPriority(true);
        // Jetty wraps it in a web application class loader: ask that one to load from it first.
        context.setParentLoaderPriority(true);
        context.setThrowUnavailableOnStartupException(true);
        context.addConfiguration(new org.eclipse.jetty.ee10.plus.webapp.EnvConfiguration(),
                new org.eclipse.jetty.ee10.plus.webapp.PlusConfiguration());
        JakartaWebSocketServletContainerInitializer.configure(context, "/metric".equals(contextPath)
                ? (servletContext, container) -> container.addEndpoint(com.ibm.greenhat.metric.server.WebSocketEndpointV1.class)
                : null);
        return context;
    }

    /** Sends a request to a path relative to the base URL and returns the response as text. */
    public static HttpResponse<String> send(final HttpRequest.Builder request, final String path)
            throws IOException, InterruptedException {
        return CLIENT.send(request.uri(URI.create(url() + path)).timeout(java.time.Duration.ofSeconds(60)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** Connects a STOMP client to the server's websocket endpoint and queues each message of the topic. */
    public static StompSession subscribe(final String topic, final BlockingQueue<Map<?, ?>> notifications) throws Exception {
        final WebSocketStompClient stomp = new WebSocketStompClient(new StandardWebSocketClient());
        stomp.setMessageConverter(new MappingJackson2MessageConverter());
        final StompSession session = stomp.connectAsync(url().replace("http", "ws") + "api/ws/websocket",
                new StompSessionHandlerAdapter() {
                }).get(10, TimeUnit.SECONDS);
        session.subscribe(topic, new StompSessionHandlerAdapter() {
            @Override
            public Type getPayloadType(final StompHeaders headers) {
                return Map.class;
            }

            @Override
            public void handleFrame(final StompHeaders headers, final Object payload) {
                notifications.add((Map<?, ?>) payload);
            }
        });
        Thread.sleep(500);
        return session;
    }
}
