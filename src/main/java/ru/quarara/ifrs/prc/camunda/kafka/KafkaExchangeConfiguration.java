/*
 * Builds two polling file watchers, one on the import directory and one on the export directory,
 * and wires each to a listener that hands settled files to the process start or process end
 * service. Spring calls start on each watcher once the bean is created and stop on shutdown, so
 * watching lasts for the whole application lifetime.
 */
package ru.quarara.ifrs.prc.camunda.kafka;

import java.io.File;
import java.time.Duration;

import lombok.AccessLevel;
import lombok.Setter;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.devtools.filewatch.FileSystemWatcher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.quarara.ifrs.prc.camunda.services.ProcessEndService;
import ru.quarara.ifrs.prc.camunda.services.ProcessStartService;

@Slf4j
@Configuration
@FieldDefaults(level = AccessLevel.PRIVATE)
@Setter
public class KafkaExchangeConfiguration {

    @Value("${kafka.import.path}")
    private File importPath;
    @Value("${kafka.export.path}")
    private File exportPath;

    @Bean(name = "import-path-watcher", initMethod = "start", destroyMethod = "stop")
    public FileSystemWatcher getImportPathWatcher(ProcessStartService startService) {
        // The directory is created first so the watcher always has an existing folder to poll.
        importPath.mkdirs();
        // Runs on a daemon thread polling every 5 seconds; a change is reported only after 3
        // seconds with no further change, so a file still being written is not handed over half
        // done.
        FileSystemWatcher watcher = new FileSystemWatcher(true, Duration.ofSeconds(5), Duration.ofSeconds(3));
        watcher.addSourceDirectory(importPath);
        watcher.addListener(new KafkaImportPathListener(startService));
        log.info("Import path watcher initialized: {}", importPath);
        return watcher;
    }

    @Bean(name = "export-path-watcher", initMethod = "start", destroyMethod = "stop")
    public FileSystemWatcher getExportPathWatcher(ProcessEndService endService) {
        exportPath.mkdirs();
        FileSystemWatcher watcher = new FileSystemWatcher(true, Duration.ofSeconds(5), Duration.ofSeconds(3));
        watcher.addSourceDirectory(exportPath);
        watcher.addListener(new KafkaExportPathListener(endService));
        log.info("Export path watcher initialized: {}", exportPath);
        return watcher;
    }

}
