/*
 * Stand-in for the remote vie agent and its engines (the stub runtime program, which no registry serves). It
 * speaks the server's agent protocol under <server>/rest/agent in EMF XMI: registers, then every period posts
 * its AgentStatus (one Instance per engine, with the deployment it runs), polls the agent commands
 * (CreateNewInstance makes an engine, DeployProject downloads the project zip and runs it on the engine,
 * RunProject downloads a scheduled test and runs it on the engine the same way, CloseWorkspace ends a
 * deployment), and for every engine with a deployment posts an EngineInstanceStatus (its tasks with their metrics
 * and properties) and polls the engine commands (StartTask gives the stub a task id and reports it Ready,
 * StopTask reports it Completed once and then drops it, SetProperties and ResetMetrics change the task's
 * properties and invocation count). A project that cannot be downloaded is reported with POST rest/agent/log
 * (AgentError).
 *
 * Start: java -cp <classpath> stubs.vie.VieAgent http://localhost:7819/RTCP [domain|*] [agent tag...]
 * The period is 10 s; -Dvie.agent.period=<millis> changes it.
 */
package stubs.vie;

import com.zaldarex.server.container.server.util.EMFSerialisationHelper;
import com.zaldarex.vie.comms1.agent.AgentError;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.Capabilities;
import com.zaldarex.vie.comms1.agent.CloseWorkspace;
import com.zaldarex.vie.comms1.agent.Command;
import com.zaldarex.vie.comms1.agent.CreateNewInstance;
import com.zaldarex.vie.comms1.agent.DeployProject;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.Instance;
import com.zaldarex.vie.comms1.agent.Instruction;
import com.zaldarex.vie.comms1.agent.Metric;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.RegistrationDomain;
import com.zaldarex.vie.comms1.agent.ResetMetrics;
import com.zaldarex.vie.comms1.agent.RunProject;
import com.zaldarex.vie.comms1.agent.SetProperties;
import com.zaldarex.vie.comms1.agent.StartTask;
import com.zaldarex.vie.comms1.agent.StopTask;
import com.zaldarex.vie.comms1.agent.SystemStats;
import com.zaldarex.vie.comms1.agent.Task;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.emf.ecore.EObject;

public class VieAgent implements AutoCloseable {

    /** A stub running on an engine. */
    static final class RunningTask {
        final int id;
        final String uuid;
        final String taskInstanceId;
        final String group;
        final Map<String, String> properties = new LinkedHashMap<>();
        String phase = "Ready";
        int completedCount;

        RunningTask(final int id, final StartTask start) {
            this.id = id;
            this.uuid = start.getUuid();
            this.taskInstanceId = start.getTaskInstanceId();
            this.group = start.getGroup();
            for (Property property : start.getProperties()) {
                properties.put(property.getName(), property.getValue());
            }
        }
    }

    /** An engine: the deployment it runs (null when idle) and its stubs. */
    static final class Engine {
        final String name;
        DeployProject deployment;
        byte[] project;
        final Map<String, RunningTask> tasks = new LinkedHashMap<>();

        Engine(final String name) {
            this.name = name;
        }
    }

    private final HttpClient http = HttpClient.newHttpClient();
    private final EMFSerialisationHelper xmi = new EMFSerialisationHelper();
    private final String baseUrl;
    private final String domain;
    private final List<String> tags;
    private final ScheduledExecutorService poller = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, Engine> engines = new LinkedHashMap<>();
    private volatile String id;
    private int nextTaskId = 1;

    public VieAgent(final String baseUrl, final String domain, final String... tags) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.domain = domain == null ? "*" : domain;
        this.tags = Arrays.asList(tags);
    }

    public String getId() {
        return id;
    }

    /** The engines and what they run, for callers that watch this agent. */
    public synchronized Map<String, Engine> getEngines() {
        return new LinkedHashMap<>(engines);
    }

    /**
     * Registers and starts the periodic status reports and command polls.
     */
    public VieAgent start(final long periodMillis) throws IOException, InterruptedException {
        register();
        poller.scheduleWithFixedDelay(() -> {
            try {
                cycle();
            } catch (Exception e) {
                System.err.println("vie agent " + id + ": " + e);
            }
        }, 0, periodMillis, TimeUnit.MILLISECONDS);
        return this;
    }

    void register() throws IOException, InterruptedException {
        final AgentStatus response = (AgentStatus) post("rest/agent/register", status());
        id = response.getId();
    }

    /** One round: agent status, agent commands, then per engine its status and its commands. */
    synchronized void cycle() throws IOException, InterruptedException {
        post("rest/agent/status/" + id, status());
        for (Command command : get("rest/agent/commands/" + id).getCommands()) {
            agentCommand(command);
        }
        for (Engine engine : new ArrayList<>(engines.values())) {
            if (engine.deployment == null) {
                continue;
            }
            post("rest/agent/status/" + id, engineStatus(engine));
            for (Command command : get("rest/agent/commands/" + id + "/" + engine.deployment.getInstanceUUID())
                    .getCommands()) {
                engineCommand(engine, command);
            }
        }
    }

    private AgentStatus status() {
        final AgentStatus status = AgentFactory.eINSTANCE.createAgentStatus();
        status.setId(id);
        status.setHost("localhost");
        status.setHttpPort(4476);
        status.setIdentifierName("stand-in agent");
        status.setVersion("9.0.0.0");
        status.setConfigurationLocation("stand-in");
        status.getConfigurationMetadata().put("AgentExecutableLocation", "stand-in");
        status.getAgentTags().addAll(tags);
        status.getCapabilities().addAll(Capabilities.ALL);
        final RegistrationDomain registration = AgentFactory.eINSTANCE.createRegistrationDomain();
        registration.setName(domain);
        status.getDomains().add(registration);
        final SystemStats stats = AgentFactory.eINSTANCE.createSystemStats();
        stats.setArchitecture(System.getProperty("os.arch"));
        stats.setOsName(System.getProperty("os.name"));
        stats.setOsVersion(System.getProperty("os.version"));
        stats.setProcessors(Runtime.getRuntime().availableProcessors());
        stats.setFreeMemory(Runtime.getRuntime().freeMemory());
        stats.setLoadAverage(0.1);
        status.setSystemStats(stats);
        for (Engine engine : engines.values()) {
            final Instance instance = AgentFactory.eINSTANCE.createInstance();
            instance.setName(engine.name);
            if (engine.deployment != null) {
                final DeployProject deployment = engine.deployment;
                instance.setUuid(deployment.getInstanceUUID());
                final DeployedProject project = AgentFactory.eINSTANCE.createDeployedProject();
                project.setDomain(deployment.getDomain());
                project.setEnvironment(deployment.getEnvironment());
                project.setDeployString(deployment.getDeployString());
                project.setDedicatedDeployment(deployment.isDedicatedDeployment());
                project.getDeploymentJvmOptions().addAll(deployment.getDeploymentJvmOptions());
                instance.setDeployedProject(project);
            }
            status.getInstances().add(instance);
            status.getInstanceNames().add(engine.name);
        }
        return status;
    }

    private EngineInstanceStatus engineStatus(final Engine engine) {
        final EngineInstanceStatus status = AgentFactory.eINSTANCE.createEngineInstanceStatus();
        status.setName(engine.name);
        status.setUuid(engine.deployment.getInstanceUUID());
        status.getConfigurationMetadata().put("processId", String.valueOf(ProcessHandle.current().pid()));
        status.getConfigurationMetadata().put("memoryUsage", String.valueOf(engine.project.length));
        status.getConfigurationMetadata().put("logsDirectory", "logs/" + engine.name);
        status.getConfigurationMetadata().put("projectDirectory", "projects/" + engine.deployment.getDeployString());
        for (Iterator<RunningTask> it = engine.tasks.values().iterator(); it.hasNext();) {
            final RunningTask running = it.next();
            final Task task = AgentFactory.eINSTANCE.createTask();
            task.setId(running.id);
            task.setUuid(running.uuid);
            task.setTaskInstanceId(running.taskInstanceId);
            task.setGroup(running.group);
            task.getMetrics().add(metric("taskPhase", running.phase));
            task.getMetrics().add(metric("completedCount", String.valueOf(running.completedCount)));
            running.properties.forEach((name, value) -> {
                final Property property = AgentFactory.eINSTANCE.createProperty();
                property.setName(name);
                property.setValue(value);
                task.getProperties().add(property);
            });
            status.getTasks().add(task);
            // A stopped stub is reported Completed once and then no more.
            if ("Completed".equals(running.phase)) {
                it.remove();
            }
        }
        return status;
    }

    private static Metric metric(final String name, final String value) {
        final Metric metric = AgentFactory.eINSTANCE.createMetric();
        metric.setName(name);
        metric.setValue(value);
        return metric;
    }

    private void agentCommand(final Command command) throws IOException, InterruptedException {
        if (command instanceof CreateNewInstance) {
            engines.computeIfAbsent(command.getInstanceName(), Engine::new);
        } else if (command instanceof DeployProject || command instanceof RunProject) {
            final DeployProject deploy = command instanceof RunProject ? run((RunProject) command) : (DeployProject) command;
            final Engine engine = engines.computeIfAbsent(deploy.getInstanceName(), Engine::new);
            if (engine.deployment == null || !deploy.getInstanceUUID().equals(engine.deployment.getInstanceUUID())) {
                final byte[] project = download(deploy.getProjectURL());
                if (project == null || project.length == 0) {
                    error(deploy.getInstanceUUID(), "Could not download " + deploy.getProjectURL());
                    return;
                }
                engine.project = project;
                engine.tasks.clear();
                engine.deployment = deploy;
            }
        } else if (command instanceof CloseWorkspace) {
            final Engine engine = engines.get(command.getInstanceName());
            if (engine != null && engine.deployment != null
                    && engine.deployment.getInstanceUUID().equals(command.getInstanceUUID())) {
                engine.deployment = null;
                engine.project = null;
                engine.tasks.clear();
            }
        }
    }

    /** A scheduled test runs on its engine as a deployment of the test zip. */
    private static DeployProject run(final RunProject run) {
        final DeployProject deploy = AgentFactory.eINSTANCE.createDeployProject();
        deploy.setInstanceName(run.getInstanceName());
        deploy.setInstanceUUID(run.getInstanceUUID());
        deploy.setDeployString(run.getDeployString());
        deploy.setProjectURL(run.getProjectURL());
        return deploy;
    }

    private void engineCommand(final Engine engine, final Command command) {
        if (command instanceof StartTask) {
            final StartTask start = (StartTask) command;
            if (!engine.tasks.containsKey(start.getTaskInstanceId())) {
                engine.tasks.put(start.getTaskInstanceId(), new RunningTask(nextTaskId++, start));
            }
        } else if (command instanceof StopTask) {
            for (RunningTask task : engine.tasks.values()) {
                if (task.id == ((StopTask) command).getId()) {
                    task.phase = "Completed";
                }
            }
        } else if (command instanceof SetProperties) {
            for (RunningTask task : engine.tasks.values()) {
                if (task.id == ((SetProperties) command).getTaskId()) {
                    for (Property property : ((SetProperties) command).getProperties()) {
                        task.properties.put(property.getName(), property.getValue());
                    }
                }
            }
        } else if (command instanceof ResetMetrics) {
            for (RunningTask task : engine.tasks.values()) {
                if (task.id == ((ResetMetrics) command).getTaskId()) {
                    task.completedCount = 0;
                }
            }
        }
    }

    private void error(final String deploymentId, final String message) throws IOException, InterruptedException {
        final AgentError error = AgentFactory.eINSTANCE.createAgentError();
        error.setInstanceUUID(deploymentId);
        error.setErrorMessage(message);
        send(HttpRequest.newBuilder(URI.create(baseUrl + "rest/agent/log"))
                .POST(HttpRequest.BodyPublishers.ofString(xmi.getXML(error), StandardCharsets.UTF_8)));
    }

    private byte[] download(final String path) throws IOException, InterruptedException {
        final HttpResponse<byte[]> response = http.send(HttpRequest.newBuilder(URI.create(baseUrl + path)).GET().build(),
                HttpResponse.BodyHandlers.ofByteArray());
        return response.statusCode() == 200 ? response.body() : null;
    }

    private EObject post(final String path, final EObject body) throws IOException, InterruptedException {
        final String text = send(HttpRequest.newBuilder(URI.create(baseUrl + path))
                .POST(HttpRequest.BodyPublishers.ofString(xmi.getXML(body), StandardCharsets.UTF_8)));
        return text.isEmpty() ? null : parse(text);
    }

    private Instruction get(final String path) throws IOException, InterruptedException {
        return (Instruction) parse(send(HttpRequest.newBuilder(URI.create(baseUrl + path)).GET()));
    }

    private EObject parse(final String text) throws IOException {
        try {
            return xmi.getFromXML(text);
        } catch (com.zaldarex.vie.comms.util.InvalidObjectException e) {
            throw new IOException("Not an agent message: " + text, e);
        }
    }

    private String send(final HttpRequest.Builder request) throws IOException, InterruptedException {
        final HttpResponse<String> response = http.send(request.header("Content-Type", "application/xml").build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (response.statusCode() / 100 != 2) {
            throw new IOException(request.build().uri() + " answered " + response.statusCode() + ": " + response.body());
        }
        return response.body();
    }

    @Override
    public void close() {
        poller.shutdownNow();
    }

    public static void main(final String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: VieAgent <server base url> [domain|*] [agent tag...]");
            System.exit(2);
        }
        final VieAgent agent = new VieAgent(args[0], args.length > 1 ? args[1] : "*",
                args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : new String[0]);
        agent.start(Long.getLong("vie.agent.period", 10000L));
        System.out.println("vie agent registered as " + agent.getId());
        Thread.currentThread().join();
    }
}
