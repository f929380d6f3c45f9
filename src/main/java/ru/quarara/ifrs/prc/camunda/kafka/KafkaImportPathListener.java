/*
 * Reacts to settled changes in the import directory by passing each added or modified file with a
 * KafkaExchangeService timestamp name to ProcessStartService.start; deletions are only logged and
 * all other changes are ignored.
 */
package ru.quarara.ifrs.prc.camunda.kafka;

import java.io.File;
import java.util.Collection;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.devtools.filewatch.ChangedFile;
import org.springframework.boot.devtools.filewatch.ChangedFiles;
import org.springframework.boot.devtools.filewatch.FileChangeListener;

import ru.quarara.ifrs.prc.camunda.services.ProcessStartService;

@Slf4j
@RequiredArgsConstructor
public class KafkaImportPathListener implements FileChangeListener {

    private final ProcessStartService startService;

    @Override
    public void onChange(Set<ChangedFiles> changeSet) {
        changeSet.stream()
                .map(ChangedFiles::getFiles)
                .flatMap(Collection::stream)
                .filter(x -> x.getFile().isFile())
                .filter(x -> x.getFile().getName().matches("\\d{8}-\\d{6}\\.json"))
                .forEach(this::onChangeFile);
    }

    private void onChangeFile(ChangedFile changedFile) {
        File file = changedFile.getFile();
        switch (changedFile.getType()) {
            case DELETE: {
                log.info("Deleted [ignore]: {}", file);
                break;
            }
            case ADD: {
                log.info("Added: {}", file);
                startService.start(file);
                break;
            }
            // A modified file starts a process again, so rewriting an existing snapshot leads to a
            // second start call.
            case MODIFY: {
                log.info("Modified: {}", file);
                startService.start(file);
                break;
            }
            default:
                break;
        }
    }

}
