/*
 * Reacts to settled changes in the export directory: every regular file reported as added or
 * modified, whatever its name, is passed to ProcessEndService.end, while deletions are only
 * logged. A file changed again after being added is reported again, so end can run more than once
 * for the same file.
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

import ru.quarara.ifrs.prc.camunda.services.ProcessEndService;

@Slf4j
@RequiredArgsConstructor
public class KafkaExportPathListener implements FileChangeListener {

    private final ProcessEndService endService;

    @Override
    public void onChange(Set<ChangedFiles> changeSet) {
        changeSet.stream()
                .map(ChangedFiles::getFiles)
                .flatMap(Collection::stream)
                .filter(x -> x.getFile().isFile())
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
                endService.end(file);
                break;
            }
            case MODIFY: {
                log.info("Modified: {}", file);
                endService.end(file);
                break;
            }
            default:
                break;
        }
    }

}
