/*
 * Checks the Kafka file exchange of the program in three ways. Files written into the export
 * folder must reach the ifrs-export topic gzipped and keyed by their name without ".json". The
 * import listener must pass on only files named like a yyyyMMdd-HHmmss snapshot. Import records
 * that arrive within one second must each get their own snapshot file. The first test runs through
 * the embedded broker and the Spring context of ProgramTestSupport; the other two build
 * KafkaImportPathListener and KafkaExchangeService directly over a temporary folder.
 */
package ru.quarara.ifrs.prc.camunda;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.devtools.filewatch.ChangedFile;
import org.springframework.boot.devtools.filewatch.ChangedFiles;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import ru.quarara.ifrs.prc.camunda.kafka.KafkaExchangeService;
import ru.quarara.ifrs.prc.camunda.kafka.KafkaImportPathListener;
import ru.quarara.ifrs.prc.camunda.services.ProcessStartService;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;

class KafkaExchangeTest extends ProgramTestSupport {

    @Autowired
    private EmbeddedKafkaBroker broker;

    @Test
    void filesOfExportFolderGoToExportTopicGzippedByName() throws IOException {
        // A consumer group of its own with auto-commit "false", so reading here does not commit
        // offsets that other readers of the topic would see.
        Map<String, Object> properties = KafkaTestUtils.consumerProps("export-reader", "false", broker);
        try (Consumer<String, byte[]> consumer = new DefaultKafkaConsumerFactory<>(properties, new StringDeserializer(), new ByteArrayDeserializer()).createConsumer()) {
            // The consumer joins the topic before the two files are written, so their records are
            // there to be read once they are sent.
            broker.consumeFromAnEmbeddedTopic(consumer, "ifrs-export");
            Files.writeString(EXPORT.resolve("a.json"), "{\"a\":1}");
            Files.writeString(EXPORT.resolve("b.json"), "{\"b\":2}");

            Map<String, String> received = new HashMap<>();
            // Each pass polls for one second and adds what it got to received, because the two
            // records may arrive in separate polls; a.json is expected under key "a".
            await().atMost(Duration.ofSeconds(60)).until(() -> {
                KafkaTestUtils.getRecords(consumer, Duration.ofSeconds(1)).forEach(record -> received.put(record.key(), gunzip(record.value())));
                return received.keySet().containsAll(Set.of("a", "b"));
            });
            assertThat(received).containsEntry("a", "{\"a\":1}").containsEntry("b", "{\"b\":2}");
        }
    }

    @Test
    void importWatcherStartsOnlySnapshotFiles(@TempDir Path folder) throws IOException {
        // Only the first name has the eight digits, dash, six digits form that the test expects to
        // start a process.
        File snapshot = Files.writeString(folder.resolve("20260101-120000.json"), "{}").toFile();
        File other = Files.writeString(folder.resolve("notes.json"), "{}").toFile();
        ProcessStartService startService = mock(ProcessStartService.class);

        // onChange is called directly with a hand-built change set, both files reported as ADD, so
        // no real file watcher takes part.
        new KafkaImportPathListener(startService).onChange(Set.of(new ChangedFiles(folder.toFile(), Set.of(
                new ChangedFile(folder.toFile(), snapshot, ChangedFile.Type.ADD),
                new ChangedFile(folder.toFile(), other, ChangedFile.Type.ADD)))));

        verify(startService).start(snapshot);
        // Fails if notes.json also reached start.
        verifyNoMoreInteractions(startService);
    }

    @Test
    void importRecordsOfTheSameSecondEachGetTheirOwnSnapshotFile(@TempDir Path folder) throws IOException {
        // No broker is used here: only the importPath field is set, through reflection, and the
        // private importData is called directly.
        KafkaExchangeService service = new KafkaExchangeService(null);
        ReflectionTestUtils.setField(service, "importPath", folder);
        // Three records in a quick loop will usually share one second, which is the case the
        // snapshot names must still tell apart.
        for (String json : new String[]{"{\"n\":1}", "{\"n\":2}", "{\"n\":3}"}) {
            ReflectionTestUtils.invokeMethod(service, "importData", new ConsumerRecord<>("ifrs-import", 0, 0, "snapshot", gzip(json)));
        }

        try (Stream<Path> files = Files.list(folder)) {
            // Sorting by name and expecting n=1, 2, 3 in that order requires each later record's
            // file name to sort after the earlier ones.
            List<Path> stored = files.sorted().toList();
            assertThat(stored).allMatch(file -> file.getFileName().toString().matches("\\d{8}-\\d{6}\\.json"));
            assertThat(stored).extracting(Files::readString).containsExactly("{\"n\":1}", "{\"n\":2}", "{\"n\":3}");
        }
    }

    /**
     * Decodes with the platform charset, the same one gzip in ProgramTestSupport uses to encode,
     * so text round-trips.
     */
    private static String gunzip(byte[] data) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
