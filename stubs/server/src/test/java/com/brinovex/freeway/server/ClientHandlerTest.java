package com.brinovex.freeway.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinovex.freeway.api.AbstractJob;
import com.brinovex.freeway.api.IJob;
import com.brinovex.freeway.api.IJobSetup;
import com.brinovex.freeway.api.SecurityGroup;
import com.brinovex.freeway.api.messages.UserSignal;
import com.brinovex.freeway.clientserver.messages.DeleteInstanceRequest;
import com.brinovex.freeway.clientserver.messages.GetJarDownloadResponse;
import com.brinovex.freeway.clientserver.messages.GetJarListResponse;
import com.brinovex.freeway.clientserver.messages.GetJobTypesResponse;
import com.brinovex.freeway.clientserver.messages.GetJobsRequest;
import com.brinovex.freeway.clientserver.messages.GetJobsResponse;
import com.brinovex.freeway.clientserver.messages.GetSettingsListRequest;
import com.brinovex.freeway.clientserver.messages.GetSettingsListResponse;
import com.brinovex.freeway.clientserver.messages.GetTemplateListRequest;
import com.brinovex.freeway.clientserver.messages.GetTemplateListResponse;
import com.brinovex.freeway.clientserver.messages.GetTemplateRequest;
import com.brinovex.freeway.clientserver.messages.GetTemplateResponse;
import com.brinovex.freeway.clientserver.messages.GetVariablesRequest;
import com.brinovex.freeway.clientserver.messages.GetVariablesResponse;
import com.brinovex.freeway.clientserver.messages.GridChangeRequest;
import com.brinovex.freeway.clientserver.messages.GridValuesMessage;
import com.brinovex.freeway.clientserver.messages.JarDownloadRequest;
import com.brinovex.freeway.clientserver.messages.JobStatusChange;
import com.brinovex.freeway.clientserver.messages.ListenRequest;
import com.brinovex.freeway.clientserver.messages.LoadJobRequestPart;
import com.brinovex.freeway.clientserver.messages.LoadJobResponse;
import com.brinovex.freeway.clientserver.messages.LoadSettingsRequest;
import com.brinovex.freeway.clientserver.messages.LoadSettingsResponse;
import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.clientserver.messages.NewInstanceRequest;
import com.brinovex.freeway.clientserver.messages.ProbeSnapshotRequest;
import com.brinovex.freeway.clientserver.messages.ProbeSnapshotResponse;
import com.brinovex.freeway.clientserver.messages.RegisterWidgetRequest;
import com.brinovex.freeway.clientserver.messages.RegisterWidgetResponse;
import com.brinovex.freeway.clientserver.messages.RemoveJobJarRequest;
import com.brinovex.freeway.clientserver.messages.SaveSettingsRequest;
import com.brinovex.freeway.clientserver.messages.SendSignalRequest;
import com.brinovex.freeway.clientserver.messages.SetSecurityGroupsRequest;
import com.brinovex.freeway.clientserver.messages.SetVariablesRequest;
import com.brinovex.freeway.clientserver.messages.StartJobRequest;
import com.brinovex.freeway.clientserver.messages.SwitchModeRequest;
import com.brinovex.freeway.clientserver.messages.UsersAndGroupsMessage;
import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.JobSetupInstance;
import com.brinovex.freeway.example.ExampleJob;
import com.brinovex.freeway.exchange.PlaybackStatus;
import com.brinovex.freeway.messages.NotifyMessage;
import com.brinovex.messaging.MachineName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * OnRamp's requests on a real connection to the stand-in, which hosts the example job.
 */
public class ClientHandlerTest {
	private final String machine = MachineName.getMachineName();
	private JobHost host;
	private FreewayServer server;
	private Client client;

	/**
	 * A job class that a test uploads.
	 */
	public static class Uploaded extends AbstractJob {
		@Override
		public void install(IJobSetup setup) {
		}
	}

	/**
	 * A client that sends requests and takes what comes back in order.
	 */
	private static class Client {
		private final ObjectOutputStream out;
		private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

		Client(int port) throws IOException {
			Socket socket = new Socket("localhost", port);
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			Thread reader = new Thread(() -> {
				try {
					while (true)
						received.add((Message) in.readObject());
				} catch (IOException | ClassNotFoundException e) {
					// closed
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		void send(Message m) throws IOException {
			out.writeObject(m);
			out.reset();
			out.flush();
		}

		<T> T next(Class<T> type) throws InterruptedException {
			return next(type, m -> true);
		}

		/**
		 * The next message of the class that passes the test; the others before it are passed
		 * over.
		 */
		<T> T next(Class<T> type, Predicate<T> test) throws InterruptedException {
			long until = System.currentTimeMillis() + 5000;
			while (true) {
				Message m = received.poll(until - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				if (m == null)
					fail("no " + type.getSimpleName() + " came");
				if (type.isInstance(m) && test.test(type.cast(m)))
					return type.cast(m);
			}
		}

		<T> T ask(Message request, Class<T> reply) throws Exception {
			send(request);
			return next(reply);
		}

		void upload(String name, byte[] data) throws IOException {
			int half = data.length / 2;
			send(new LoadJobRequestPart(name, Arrays.copyOf(data, half), false));
			send(new LoadJobRequestPart(name, Arrays.copyOfRange(data, half, data.length), true));
		}
	}

	@Before
	public void connect() throws Exception {
		host = new JobHost(machine, 100);
		host.addType("Example", ExampleJob.class);
		host.addInstance("Example.1");
		server = new FreewayServer(host, 0);
		Thread serving = new Thread(server::serve);
		serving.setDaemon(true);
		serving.start();
		client = new Client(server.getPort());
	}

	@After
	public void stop() throws IOException {
		server.close();
		host.shutdown();
	}

	@Test
	public void jobsAreListedStartedConfiguredClonedAndRemoved() throws Exception {
		GetJobsResponse jobs = client.ask(new GetJobsRequest(), GetJobsResponse.class);
		assertEquals(machine, jobs.machine);
		assertEquals("Example.1", jobs.setups.get(0).getJobID());
		assertEquals(IJob.SystemStatus.STOPPED, jobs.statuses.get(0).system);

		client.send(new StartJobRequest(machine, "Example.1"));
		client.next(JobStatusChange.class, c -> c.status.system == IJob.SystemStatus.STARTED);
		GetVariablesResponse variables = client.ask(new GetVariablesRequest(machine, "Example.1"), GetVariablesResponse.class);
		assertEquals("hello", variables.set.get("greeting"));
		assertEquals("false", variables.set.get(JobSetup.AUTOSTART));

		// the job takes its variables in begin, so a change restarts it
		client.send(new SetVariablesRequest(machine, "Example.1", Map.of("greeting", "hi")));
		client.next(JobStatusChange.class, c -> c.status.runs == 2 && c.status.running);
		Wait.until("the new greeting in the grid", () -> "hi".equals(host.getGrid("Example").getObject("Example.1", "greeting")));

		// Clone names the type by its class
		client.send(new NewInstanceRequest(machine, ExampleJob.class.getName(), "Example.1"));
		JobSetupInstance clone = client.next(GetJobsResponse.class).setups.get(1);
		assertEquals("Example.2", clone.getJobID());
		assertEquals("hi", clone.getVariable("greeting").value);

		client.send(new DeleteInstanceRequest(machine, "Example.2"));
		client.next(JobStatusChange.class, c -> c.status.jobid.equals("Example.2") && c.status.system == IJob.SystemStatus.REMOVED);
		assertEquals(1, client.next(GetJobsResponse.class).setups.size());
	}

	@Test
	public void probesSignalsAndGridEditsReachTheJob() throws Exception {
		client.send(new StartJobRequest(machine, "Example.1"));
		Wait.until("a tick", () -> ((Probe) host.getJob("Example.1").getProbe("ticks")).get() != null);
		ProbeSnapshotResponse probes = client.ask(new ProbeSnapshotRequest(), ProbeSnapshotResponse.class);
		assertEquals(machine + "!Example.1:ticks", probes.probes.get(0).getFullyQualifiedName());
		assertTrue(probes.values.get(0) instanceof Double);

		client.send(new SendSignalRequest(new UserSignal("say;text=hi")));
		String owner = System.getProperty("user.name");
		client.next(NotifyMessage.class, n -> n.text.equals("hello " + owner + ", you said hi"));

		client.send(new ListenRequest("grid.Example", true));
		client.send(new GridChangeRequest("Example", Map.of("Example.1", List.of(new GridChangeRequest.Change("greeting", "yo")))));
		client.next(GridValuesMessage.class, g -> g.rows != null && g.rows.containsKey("Example.1") && "yo".equals(g.rows.get("Example.1")[1]));
	}

	@Test
	public void uploadsMakeJobTypesWidgetJarsAndTemplates() throws Exception {
		try (InputStream in = ExampleJob.class.getResourceAsStream("ExampleJob.class")) {
			client.upload("ExampleJob.class", in.readAllBytes());
		}
		assertEquals(LoadJobResponse.Status.OK, client.next(LoadJobResponse.class).status);
		assertEquals(List.of("Example", "ExampleJob"), types(client.next(GetJobTypesResponse.class)));

		try (InputStream in = Uploaded.class.getResourceAsStream("ClientHandlerTest$Uploaded.class")) {
			client.upload("jobs.jar", jar(Uploaded.class.getName().replace('.', '/') + ".class", in.readAllBytes()));
		}
		LoadJobResponse loaded = client.next(LoadJobResponse.class);
		assertEquals(loaded.output, LoadJobResponse.Status.OK, loaded.status);
		GetJarListResponse.Entry jobsJar = client.next(GetJarListResponse.class).jars.get(0);
		assertEquals("jobs.jar", jobsJar.name);
		assertFalse(jobsJar.isWidgetJar());

		byte[] widgets = jar(Uploads.WIDGET_SERVICES, "com.example.Widget\n".getBytes());
		client.upload("widgets.jar", widgets);
		assertEquals(LoadJobResponse.Status.OK, client.next(LoadJobResponse.class).status);
		GetJarListResponse.Entry widgetJar = client.next(GetJarListResponse.class).jars.get(1);
		assertTrue(widgetJar.isWidgetJar());
		GetJarDownloadResponse download = client.ask(new JarDownloadRequest("widgets.jar"), GetJarDownloadResponse.class);
		assertArrayEquals(widgets, download.data);
		assertEquals(widgetJar.timestamp, download.timestamp);

		client.upload("desk.dashboard", new byte[] {1, 2, 3});
		assertEquals(LoadJobResponse.Status.OK, client.next(LoadJobResponse.class).status);
		assertEquals(List.of("desk.dashboard"), new ArrayList<String>(client.ask(new GetTemplateListRequest(), GetTemplateListResponse.class).list));
		assertArrayEquals(new byte[] {1, 2, 3}, client.ask(new GetTemplateRequest("desk.dashboard"), GetTemplateResponse.class).data);
		client.send(new RemoveJobJarRequest("desk.dashboard"));
		assertTrue(client.ask(new GetTemplateListRequest(), GetTemplateListResponse.class).list.isEmpty());

		client.send(new RemoveJobJarRequest("jobs.jar"));
		assertEquals(1, client.next(GetJarListResponse.class).jars.size());
		assertEquals(List.of("Example", "ExampleJob"), types(client.next(GetJobTypesResponse.class)));
	}

	private static List<String> types(GetJobTypesResponse response) {
		List<String> names = new ArrayList<String>();
		for (JobSetup type : response.types)
			names.add(type.getJobName());
		return names;
	}

	private static byte[] jar(String entry, byte[] content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream out = new JarOutputStream(bytes)) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(content);
		}
		return bytes.toByteArray();
	}

	@Test
	public void usersSettingsPlaybackAndTheLicenceRefusal() throws Exception {
		UsersAndGroupsMessage atConnect = client.next(UsersAndGroupsMessage.class);
		String owner = System.getProperty("user.name");
		assertEquals(List.of(owner), atConnect.users);
		assertEquals("admin", atConnect.groups.iterator().next().name);

		SecurityGroup traders = new SecurityGroup();
		traders.name = "traders";
		traders.users = Set.of("bob");
		traders.permissions = Set.of();
		client.send(new SetSecurityGroupsRequest(List.of(traders)));
		UsersAndGroupsMessage changed = client.next(UsersAndGroupsMessage.class);
		assertTrue(changed.users.contains("bob"));
		assertEquals("traders", changed.groups.iterator().next().name);

		client.send(new SaveSettingsRequest("desk", new byte[] {7}));
		assertArrayEquals(new String[] {"desk"}, client.ask(new GetSettingsListRequest(), GetSettingsListResponse.class).names);
		assertArrayEquals(new byte[] {7}, client.ask(new LoadSettingsRequest("desk"), LoadSettingsResponse.class).data);
		assertNull(client.ask(new LoadSettingsRequest("nothing"), LoadSettingsResponse.class).data);

		client.send(new SwitchModeRequest(machine, PlaybackStatus.Mode.PLAYBACK_PAUSED, PlaybackStatus.Speed.X4, "day1", 250));
		assertFalse(client.ask(new RegisterWidgetRequest("com.example.Widget"), RegisterWidgetResponse.class).isOK());
		PlaybackStatus playback = host.getPlayback().status();
		assertEquals(PlaybackStatus.Mode.PLAYBACK_PAUSED, playback.mode);
		assertEquals(PlaybackStatus.Speed.X4, playback.speed);
		assertEquals("day1", playback.filename);
		assertEquals(250, playback.latency);
	}
}
