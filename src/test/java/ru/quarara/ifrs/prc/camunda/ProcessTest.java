/*
 * Runs the ifrs-prc process end to end in the live program. A gzipped record on ifrs-import should
 * become a snapshot file in the import folder and start a process, whose Spark stages finish
 * through the driver pods that KubernetesStub creates and advances. Camunda history gives the
 * order of service tasks and the end event, and prc_stat the pipeline row. The second test makes a
 * driver pod fail by hand to reach the failure end. finished() waits up to three minutes because
 * each stage's pod takes four seconds to reach Succeeded.
 */
package ru.quarara.ifrs.prc.camunda;

import io.fabric8.kubernetes.api.model.Pod;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Set;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.history.HistoricActivityInstance;
import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.core.KafkaTemplate;

import ru.quarara.ifrs.prc.camunda.services.ProcessStartService;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

class ProcessTest extends ProgramTestSupport {

    @Autowired
    private KafkaTemplate<String, byte[]> kafka;
    @Autowired
    private HistoryService history;
    @Autowired
    private ProcessStartService startService;

    @Test
    void snapshotFromImportTopicRunsEnabledStagesInOrderAndRecordsPipeline() throws Exception {
        // Stages are enabled in the reverse of the order asserted below, so the run order cannot
        // come from the insert order of the profile.
        profile("dt_02_pd/pd.csv", "input/v1.py");
        // The import folder is shared through static fields, so only names absent before the send
        // count as this record's snapshot.
        Set<String> before = Set.of(IMPORT.toFile().list());
        // get() blocks until the broker acknowledges the record.
        kafka.send("ifrs-import", "snapshot", gzip("{\"rows\":1}")).get();

        File file = await().atMost(Duration.ofSeconds(60)).until(() -> newSnapshot(before), f -> f != null);
        assertThat(Files.readString(file.toPath())).isEqualTo("{\"rows\":1}");
        // The file name without ".json" is expected as the data_snapshot variable of the process.
        HistoricProcessInstance instance = finished(file.getName().replace(".json", ""));

        assertThat(instance.getEndActivityId()).isEqualTo("end");
        // check-status runs between stages and is dropped; distinct keeps each stage name once, in
        // the order it first started.
        List<String> stages = history.createHistoricActivityInstanceQuery().processInstanceId(instance.getId()).activityType("serviceTask")
                .orderByHistoricActivityInstanceStartTime().asc().orderPartiallyByOccurrence().asc().list().stream()
                .map(HistoricActivityInstance::getActivityName).filter(name -> !name.equals("check-status")).distinct().toList();
        assertThat(stages).containsExactly("load-profile", "spark-import", "spark-input", "spark-dt-02-pd", "spark-export", "spark-success-report");
        // Exactly one prc_stat row for this instance, with both start and end time set.
        assertThat(jdbc.queryForObject("select count(*) from prc_stat where process_id = ?::uuid and start_time is not null and end_time is not null",
                Integer.class, instance.getId())).isEqualTo(1);
    }

    @Test
    void failedDriverPodEndsThroughFailureReport() {
        profile();
        // A date a hundred years back gives a name in snapshot form, e.g. 19260101-120000, that no
        // other run is likely to use.
        String snapshot = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss").format(LocalDateTime.now().minusYears(100));
        // start gets a bare file name that need not exist.
        startService.start(new File(snapshot + ".json"));

        // The prc_stat row supplies the prefix; import is the first Spark stage, so its driver pod
        // is the one to wait for.
        String prefix = await().atMost(Duration.ofSeconds(60)).until(() -> jdbc.queryForList(
                "select pipeline_prefix_kuber from prc_stat where data_snapshot = ?", String.class, snapshot), rows -> !rows.isEmpty()).get(0);
        // Polling every 100 ms finds the pod in its first two seconds, before KubernetesStub moves
        // it from Pending to Running.
        await().atMost(Duration.ofSeconds(60)).pollInterval(Duration.ofMillis(100))
                .until(() -> KUBERNETES.getClient().pods().withName("import-" + prefix + "-driver").get() != null);
        // KubernetesStub only advances a pod from the phase it left it in, so once this sets
        // Failed the pod stays Failed.
        KUBERNETES.getClient().pods().withName("import-" + prefix + "-driver").editStatus(pod -> failed(pod));

        assertThat(finished(snapshot).getEndActivityId()).isEqualTo("failed_end");
    }

    private HistoricProcessInstance finished(String snapshot) {
        return await().atMost(Duration.ofMinutes(3)).until(() -> history.createHistoricProcessInstanceQuery().processDefinitionKey("ifrs-prc")
                .variableValueEquals("data_snapshot", snapshot).finished().singleResult(), instance -> instance != null);
    }

    /**
     * If several new snapshot files appear, any one of them may be returned; null keeps the await
     * going.
     */
    private static File newSnapshot(Set<String> before) {
        return Set.of(IMPORT.toFile().listFiles()).stream().filter(f -> !before.contains(f.getName()) && f.getName().matches("\\d{8}-\\d{6}\\.json"))
                .findFirst().orElse(null);
    }

    private static Pod failed(Pod pod) {
        pod.getStatus().setPhase("Failed");
        return pod;
    }

}
