/*
 * Base of all the integration tests here. Static initialisers build a temporary data folder with a
 * committed git repository of profile files and start KubernetesStub on a free port, once per JVM.
 * DynamicPropertySource hands those paths and the stub's URL to the program that SpringBootTest
 * starts. Subclasses get jdbc, profile() to rewrite the RegConfig profile, task() to fake an
 * external task, and gzip() for Kafka payloads. The folders and database rows persist across test
 * classes, so tests clean up or filter what they read.
 */
package ru.quarara.ifrs.prc.camunda;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.camunda.bpm.client.task.ExternalTask;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import ru.quarara.ifrs.prc.camunda.stubs.KubernetesStub;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * The program as it runs: PostgreSQL database ifrs_test, an embedded Kafka broker, the Kubernetes
 * stand-in, and a git repository of profiles in a temporary folder.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = {
        "server.port=18080",
        "spring.datasource.url=jdbc:postgresql://localhost:5432/ifrs_test",
        "spring.kafka.bootstrap-servers=${spring.embedded.kafka.brokers}"})
@EmbeddedKafka(kraft = true, topics = {"ifrs-import", "ifrs-export"})
public abstract class ProgramTestSupport {

    // Must stay first: static fields initialise in textual order, and the next three resolve
    // against DATA.
    protected static final Path DATA = createData();
    protected static final Path IMPORT = DATA.resolve("import");
    protected static final Path EXPORT = DATA.resolve("export");
    protected static final Path PIPELINES = DATA.resolve("camunda");
    // The port comes from the operating system and is released before the stub binds it.
    protected static final KubernetesStub KUBERNETES = new KubernetesStub(freePort());

    @Autowired
    protected JdbcTemplate jdbc;

    // Called before the context is built, so the program reads these folders and the stub's URL
    // instead of its configured ones.
    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) {
        registry.add("kafka.import.path", IMPORT::toString);
        registry.add("kafka.export.path", EXPORT::toString);
        registry.add("camunda.data-path", PIPELINES::toString);
        registry.add("profile.local-path", () -> DATA.resolve("profile").toString());
        // A file URI of the local repository, so cloning needs no network.
        registry.add("profile.git-uri", () -> DATA.resolve("profiles").toUri().toString());
        registry.add("k8s.master-url", () -> KUBERNETES.getClient().getMasterUrl().toString());
    }

    /** Profile RegConfig of user system, enabling the given "path/file" entries of the repository. */
    protected void profile(String... files) {
        // The link rows, which hold ids of the other two tables, are cleared before the rows they
        // point to.
        jdbc.update("delete from facade.profile_profile_stage");
        jdbc.update("delete from facade.profile_stage");
        jdbc.update("delete from facade.profile");
        UUID profile = jdbc.queryForObject("insert into facade.profile(\"name\", \"user\") values ('RegConfig', 'system') returning id", UUID.class);
        for (String file : files) {
            // "input/v1.py" gives stage path "input" and file "v1.py"; an entry with no slash
            // fails at parts[1], and no arguments leave a profile with no stages.
            String[] parts = file.split("/");
            // Each entry inserts its own profile_stage row, even if its path repeats.
            Integer stage = jdbc.queryForObject("insert into facade.profile_stage(path) values (?) returning id", Integer.class, parts[0]);
            jdbc.update("insert into facade.profile_profile_stage(profile_id, profile_stage_id, file, status) values (?, ?, ?, true)", profile, stage, parts[1]);
        }
    }

    protected static ExternalTask task(Map<String, Object> variables) {
        ExternalTask task = mock(ExternalTask.class);
        // A fresh random UUID per task, so prc_stat rows of different calls are not mixed up.
        when(task.getProcessInstanceId()).thenReturn(UUID.randomUUID().toString());
        when(task.getAllVariables()).thenReturn(variables);
        // Missing names answer null; anyString does not match a null argument, so
        // getVariable(null) gets Mockito's default.
        when(task.getVariable(anyString())).thenAnswer(call -> variables.get(call.<String>getArgument(0)));
        return task;
    }

    protected static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            // Uses the platform charset, as gunzip in KafkaExchangeTest does.
            out.write(text.getBytes());
        }
        return zipped.toByteArray();
    }

    private static Path createData() {
        try {
            Path data = Files.createTempDirectory("ifrs-prc");
            Files.createDirectories(data.resolve("camunda"));
            Path repository = data.resolve("profiles");
            // Each file holds its own path as text, e.g. input/v1.py contains "input/v1.py"; the
            // import and export folders are not made here.
            for (String file : new String[]{"input/v1.py", "dt_02_pd/pd.csv", "guarantee/g.py"}) {
                Files.createDirectories(repository.resolve(file).getParent());
                Files.writeString(repository.resolve(file), file);
            }
            // Eight stat folders, each with one file named after it, e.g.
            // stat_calculation/stat_calculation.txt, which ProcessProfileTest expects copied.
            for (String stat : new String[]{"stat_calculation", "stat_calculation_by_value", "stat_collateral_deal_link", "stat_collateral_deal_link_by_value",
                    "stat_collateral_guarantee", "stat_collateral_guarantee_by_value", "stat_deal_account", "stat_deal_account_by_value"}) {
                Files.createDirectories(repository.resolve(stat));
                Files.writeString(repository.resolve(stat + "/" + stat + ".txt"), stat);
            }
            // One commit on branch main holds all these files, giving a commit hash to record.
            try (Git git = Git.init().setDirectory(repository.toFile()).setInitialBranch("main").call()) {
                git.add().addFilepattern(".").call();
                git.commit().setMessage("Profile RegConfig").setAuthor("tester", "tester@localhost").call();
            }
            return data;
        } catch (IOException | GitAPIException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

}
