/*
 * Moves JSON documents between Kafka and the file system in both directions. Messages on the
 * import topics arrive gzip-compressed; each is decompressed into a new timestamp-named file in
 * the import directory, where the import watcher picks it up. exportData does the reverse for a
 * file handed to it: it gzips the file's content and sends it to the export topic, keyed by the
 * file name.
 */
package ru.quarara.ifrs.prc.camunda.kafka;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class KafkaExchangeService {

    /**
     * Moscow local time at second precision; the names it yields, eight digits, a dash and six
     * digits, are the ones KafkaImportPathListener's filter accepts.
     */
    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss").withZone(ZoneId.of("Europe/Moscow"));
    private final KafkaTemplate<String, byte[]> kafkaTemplate;
    @Value("${kafka.import.path}")
    private Path importPath;
    @Value("${kafka.export.path}")
    private Path exportPath;
    @Value("${kafka.export.topic}")
    private String exportTopic;

    @KafkaListener(topics = {"${kafka.import.topics}"}, groupId = "${kafka.import.group-id}")
    private void importData(ConsumerRecord<String, byte[]> record) throws IOException {
        // Names have one-second resolution and Files.copy does not replace an existing file, so a
        // name already taken moves on to the next free second.
        Instant timestamp = Instant.now();
        Path targetFile = importPath.resolve(formatter.format(timestamp) + ".json");
        while (Files.exists(targetFile)) {
            timestamp = timestamp.plusSeconds(1);
            targetFile = importPath.resolve(formatter.format(timestamp) + ".json");
        }
        unzip(targetFile, record.value());
        log.info("Message key= {}", record.key());
    }

    @SneakyThrows
    public void exportData(File file) {
        // The first .json in any letter case is removed, so report.JSON is sent with key report.
        String key = file.getName().replaceFirst("(?i)\\.json", "");
        byte[] value = zip(file.toPath());
        kafkaTemplate.send(new ProducerRecord<>(exportTopic, key, value));
    }

    private static byte[] zip(Path file) throws IOException {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream(); GZIPOutputStream gzipOut = new GZIPOutputStream(out, true)) {
            gzipOut.write(Files.readAllBytes(file));
            // finish writes the gzip trailer into out before the bytes are taken; without it the
            // array would hold an incomplete stream.
            gzipOut.finish();
            return out.toByteArray();
        }
    }

    private static void unzip(Path file, byte[] data) throws IOException {
        try (ByteArrayInputStream bytesIn = new ByteArrayInputStream(data); GZIPInputStream gzipIn = new GZIPInputStream(bytesIn)) {
            // A payload that is not valid gzip makes GZIPInputStream throw, so importData fails
            // for that record.
            Files.copy(gzipIn, file);
        }
    }

}
